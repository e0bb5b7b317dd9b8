/*
 * Serializes an EventMessage into bytes: two zero-terminated strings, two big-endian longs, then
 * the raw payload. The bytes go through a DataOutputStream over one reused ByteArrayOutputStream.
 */
package app.emsg;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EmsgEncoder {
    public EmsgEncoder() {
        super();
        // The buffer starts at 512 bytes and grows as needed. Both streams live as long as the
        // encoder, so calls to encode must not overlap.
        this.byteStream=new ByteArrayOutputStream(0x200);
        this.dataStream=new DataOutputStream(this.byteStream);
    }

    /**
     * writeBytes keeps only the low eight bits of each char, so text outside Latin-1 is altered;
     * the trailing zero byte marks where the string ends.
     */
    private static void writeNullTerminated(DataOutputStream out, String s) throws IOException {
        byte b=(byte)0;
        out.writeBytes(s);
        out.writeByte(b);
    }

    public byte[] encode(EventMessage message) {
        // Without reset, each result would also contain the bytes of every earlier message.
        this.byteStream.reset();
        try {
            EmsgEncoder.writeNullTerminated(this.dataStream, message.e);
            String s = message.f;
            // A null second string is written as an empty string, which leaves a lone zero byte.
            if(s == null) {
                s = "";
            }
            EmsgEncoder.writeNullTerminated(this.dataStream, s);
            this.dataStream.writeLong(message.g);
            this.dataStream.writeLong(message.h);
            this.dataStream.write(message.i);
            this.dataStream.flush();
            return this.byteStream.toByteArray();
        }
        catch(IOException e) {
            // DataOutputStream's methods declare IOException, so it is rethrown unchecked; writes
            // to the byte array stream do not raise it themselves.
            throw new RuntimeException(e);
        }
    }

    private final ByteArrayOutputStream byteStream;
    private final DataOutputStream dataStream;
}
