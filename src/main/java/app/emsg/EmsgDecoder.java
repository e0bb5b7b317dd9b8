/*
 * Turns one decode call into one EventMessage. The buffer's backing array, up to its limit, is
 * wrapped in a Y.B_2 and read field by field, and the result comes back as a Metadata holding that
 * single entry.
 */
package app.emsg;

import F0.c_2;

import Y.B_2;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class EmsgDecoder extends c_2 {
    public EmsgDecoder() {
        super();
    }

    @Override
    protected Metadata b(final F0.b_2 inputBuffer, final ByteBuffer buffer) {
        byte[] bufferArray = buffer.array();
        // The backing array is read from index 0 to limit, so buffer.array() must be available; a
        // read-only or direct ByteBuffer makes that call throw.
        Metadata.Entry entry = this.parseEventMessage(new B_2(bufferArray, buffer.limit()));
        return new Metadata(new Metadata.Entry[]{entry});
    }

    /**
     * Reads two strings and two longs in the same order EmsgEncoder.encode writes them, then
     * copies the bytes from data.f() to data.g() out as the payload.
     */
    public EventMessage parseEventMessage(B_2 data) {
        String s = (String)Y.a_2.e(data.B());
        String s1 = (String)Y.a_2.e(data.B());
        long durationMs = data.A();
        long id = data.A();
        byte[] bArr = Arrays.copyOfRange(data.e(), data.f(), data.g());
        return new EventMessage(s, s1, durationMs, id, bArr);
    }
}
