package decoder;

import base.CueSource;

import java.util.Collections;
import java.util.List;

import util.Assertions;

/** An {@link CueSource} that defines a single-segment timeline starting at zero. */
final class FixedSegmentIndex implements CueSource {

    private final List segments;

    /** Creates a new instance with the given segments. */
    public FixedSegmentIndex(List segments) {
        this.segments = segments;
    }

    @Override
    public int getSegmentIndex(long timeUs) {
        // Returns 0 only for negative times; zero and later give -1.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long getSegmentTimeUs(int segmentIndex) {
        // Index 0 is the only segment; any other index fails the check.
        Assertions.checkArgument(segmentIndex == 0);
        return 0;
    }

    @Override
    public List getCues(long timeUs) {
        // The stored list applies from time 0 on; earlier times get no cues.
        return timeUs >= 0 ? segments : Collections.emptyList();
    }

    @Override
    public int getSegmentCount() {
        return 1;
    }
}
