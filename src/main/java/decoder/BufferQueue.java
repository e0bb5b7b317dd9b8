/*
 * Base for decoders that reorder queued input by timestamp and hand out output only once the
 * playback position reaches it. Callers take an input buffer from a pool of ten with
 * dequeueInputBuffer, fill it and return it with queueInputBuffer, which numbers it and puts it in
 * a priority queue. dequeueOutputBuffer pops the due entries and lets the subclass decode them
 * through decodeBuffer, hasPendingSegment and createSeekMap. It then fills one of two output
 * buffers, and each of these returns itself to the pool when released. An end-of-stream input
 * produces an output carrying flag 4 without decoding.
 */
package decoder;

import base.CueSource;
import base.Decoder;
import base.FetchNotificationsRequest;
import base.FetchProfileRequest;

import loader.Pipeline;

import util.Assertions;
import util.BinarySearchUtil;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

abstract class BufferQueue implements Decoder {

    private final ArrayDeque freeBuffers;
    private final ArrayDeque outputBuffers;
    private final PriorityQueue scheduledBuffers;

    private TimedBuffer currentBuffer;
    private long positionUs;
    private long nextSequence;

    public BufferQueue() {
        freeBuffers = new ArrayDeque();
        for (int i = 0; i < 10; i++) {
            freeBuffers.add(new TimedBuffer());
        }

        outputBuffers = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            // Each output buffer's listener sends it back through releaseOutputBuffer, so after
            // two unreleased outputs dequeueOutputBuffer returns null.
            outputBuffers.add(new ListenerBuffer(buffer -> releaseOutputBuffer((FetchNotificationsRequest) buffer)));
        }

        scheduledBuffers = new PriorityQueue();
    }

    private void recycleBuffer(TimedBuffer buffer) {
        buffer.clear();
        freeBuffers.add(buffer);
    }

    @Override
    public void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public void queueInputBuffer(Object inputBuffer) {
        queueInputBufferInternal((FetchProfileRequest) inputBuffer);
    }

    @Override
    public void flush() {
        nextSequence = 0L;
        positionUs = 0L;
        while (!scheduledBuffers.isEmpty()) {
            // Only scheduled and in-progress input buffers are reclaimed here; output buffers
            // already handed out come back through their own release.
            recycleBuffer(((TimedBuffer) BinarySearchUtil.checkNotNull((TimedBuffer) scheduledBuffers.poll())));
        }
        if (currentBuffer != null) {
            recycleBuffer(currentBuffer);
            currentBuffer = null;
        }
    }

    @Override
    public FetchProfileRequest dequeueInputBuffer() {
        // Only one input buffer may be in progress, so each dequeue must be followed by a queue of
        // that same buffer before the next dequeue. Returns null when all ten pooled buffers are
        // in use.
        Assertions.checkState(currentBuffer == null);
        if (freeBuffers.isEmpty()) {
            return null;
        }
        currentBuffer = (TimedBuffer) freeBuffers.pollFirst();
        return currentBuffer;
    }

    @Override
    public FetchNotificationsRequest dequeueOutputBuffer() {
        if (outputBuffers.isEmpty()) {
            return null;
        }
        // Buffers are taken in timestamp order while due. With positionUs 5000 and scheduled times
        // 3000 and 7000, only the 3000 buffer is processed, and the 7000 one waits for a later
        // position.
        while (!scheduledBuffers.isEmpty() && ((TimedBuffer) BinarySearchUtil.checkNotNull((TimedBuffer) scheduledBuffers.peek())).timeUs <= positionUs) {
            TimedBuffer nextOutputBuffer = (TimedBuffer) BinarySearchUtil.checkNotNull((TimedBuffer) scheduledBuffers.poll());
            FetchNotificationsRequest outputBuffer;
            if (nextOutputBuffer.isEndOfStream()) {
                outputBuffer = (FetchNotificationsRequest) BinarySearchUtil.checkNotNull((FetchNotificationsRequest) outputBuffers.pollFirst());
                outputBuffer.setFlags(4);
            } else {
                decodeBuffer(nextOutputBuffer);
                // Input that decodes to nothing is recycled, and the loop moves on to the next due
                // buffer instead of returning an empty output.
                if (!hasPendingSegment()) {
                    recycleBuffer(nextOutputBuffer);
                    continue;
                }
                CueSource seekMap = createSeekMap();
                outputBuffer = (FetchNotificationsRequest) BinarySearchUtil.checkNotNull((FetchNotificationsRequest) outputBuffers.pollFirst());
                outputBuffer.initialize(nextOutputBuffer.timeUs, seekMap, Long.MAX_VALUE);
            }
            // The input's timestamp has already been copied into the output, so the input can go
            // back to the free pool.
            recycleBuffer(nextOutputBuffer);
            return outputBuffer;
        }
        return null;
    }

    protected void releaseOutputBuffer(FetchNotificationsRequest outputBuffer) {
        outputBuffer.clear();
        outputBuffers.add(outputBuffer);
    }

    @Override
    public void release() {
    }

    protected abstract boolean hasPendingSegment();

    protected abstract void decodeBuffer(FetchProfileRequest buffer);

    protected abstract CueSource createSeekMap();

    protected final FetchNotificationsRequest removeOutputBuffer() {
        return (FetchNotificationsRequest) outputBuffers.pollFirst();
    }

    protected final long getPositionUs() {
        return positionUs;
    }

    public void queueInputBufferInternal(FetchProfileRequest inputBuffer) {
        // Rejects any buffer other than the one last handed out by dequeueInputBuffer.
        Assertions.checkArgument(inputBuffer == currentBuffer);
        TimedBuffer timedBuffer = (TimedBuffer) inputBuffer;
        if (timedBuffer.isDecodeOnly()) {
            recycleBuffer(timedBuffer);
        } else {
            // The increasing sequence number keeps buffers with equal timestamps in the order they
            // were queued.
            timedBuffer.sequenceNumber = nextSequence++;
            scheduledBuffers.add(timedBuffer);
        }
        currentBuffer = null;
    }

    private static final class TimedBuffer extends FetchProfileRequest implements Comparable {
        /**
         * A sequence number for disambiguating buffers that have the same timestamp.
         */
        private long sequenceNumber;

        @Override
        public int compareTo(Object obj) {
            return compareBuffers((TimedBuffer) obj);
        }

        /**
         * End-of-stream buffers sort after all others, and the rest sort by timestamp and then by
         * sequence number. Two buffers at 1000 µs numbered 3 and 5 put 3 first, so the
         * earlier-queued one is emitted first.
         */
        public int compareBuffers(TimedBuffer timedBuffer) {
            if (isEndOfStream() != timedBuffer.isEndOfStream()) {
                return isEndOfStream() ? 1 : -1;
            }
            long diff = this.timeUs - timedBuffer.timeUs;
            if (diff == 0) {
                diff = this.sequenceNumber - timedBuffer.sequenceNumber;
                if (diff == 0) {
                    return 0;
                }
            }
            return diff > 0 ? 1 : -1;
        }
    }

    private static final class ListenerBuffer extends FetchNotificationsRequest {

        private Pipeline.Listener listener;

        public ListenerBuffer(Pipeline.Listener listener) {
            this.listener = listener;
        }

        @Override
        public final void onReleased() {
            this.listener.onBufferReleased(this);
        }
    }
}
