/*
 * Turns a buffer of ICY stream metadata into a Metadata holding one IcyInfo. decodeText makes text
 * of the bytes with a primary charset and, if that fails, a fallback one. decode then scans that
 * text for name='value'; pairs and keeps the values named StreamTitle and StreamUrl, ignoring
 * case. The raw bytes go into the result on every path, even when neither charset can read them.
 * The two decoders are kept between calls, so each exit from decodeText resets the decoders it
 * used and rewinds the buffer.
 */
package app.icy;

import app.metadata.BaseMetadataDecoder;
import app.metadata.MetadataBuffer;
import app.text.CharsetConstants;
import app.text.TextCase;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends BaseMetadataDecoder {
    /**
     * Flag 32 is Pattern.DOTALL, so names and values may span line breaks. The lazy groups end
     * each value at the first "';", so "StreamTitle='A';StreamUrl='b';" yields two matches:
     * StreamTitle with A, then StreamUrl with b.
     */
    private static final Pattern PATTERN = Pattern.compile("(.+?)='(.*?)';", 32);
    private final CharsetDecoder fallbackDecoder;
    private final CharsetDecoder primaryDecoder;

    public IcyMetadataDecoder() {
        Charset primaryCharset;
        Charset fallbackCharset;
        primaryCharset = CharsetConstants.DEFAULT_CHARSET;
        this.primaryDecoder = primaryCharset.newDecoder();
        fallbackCharset = CharsetConstants.FALLBACK_CHARSET;
        this.fallbackDecoder = fallbackCharset.newDecoder();
    }

    // Tries the primary charset first, then the fallback one; null if neither can decode the data.
    private String decodeText(ByteBuffer byteBuffer) {
        String charBuffer;
        try {
            charBuffer = this.primaryDecoder.decode(byteBuffer).toString();
        } catch (CharacterCodingException unused) {
            // A decoder from newDecoder reports malformed input as an exception, and the failed
            // attempt has already moved the buffer position. Both are restored so the fallback
            // reads from the start.
            this.primaryDecoder.reset();
            ((Buffer) byteBuffer).rewind();
            try {
                return this.fallbackDecoder.decode(byteBuffer).toString();
            } catch (CharacterCodingException unused2) {
                return null;
            } finally {
                // Runs whether the fallback succeeds or fails, leaving decoder and buffer ready
                // for the next call.
                this.fallbackDecoder.reset();
                ((Buffer) byteBuffer).rewind();
            }
        } catch (Throwable throwable) {
            // Any other error still restores the primary decoder and the buffer position before it
            // propagates.
            this.primaryDecoder.reset();
            ((Buffer) byteBuffer).rewind();
            throw throwable;
        }
        this.primaryDecoder.reset();
        ((Buffer) byteBuffer).rewind();
        return charBuffer;
    }

    @Override
    protected Metadata decode(MetadataBuffer buffer, ByteBuffer inputBuffer) {
        String streamTitle = null;
        String streamUrl = null;
        String text = decodeText(inputBuffer);
        // decodeText has rewound the buffer, so this copies limit() bytes starting at index zero.
        byte[] rawBytes = new byte[inputBuffer.limit()];
        inputBuffer.get(rawBytes);
        // With no decodable text, the result carries only the raw bytes, with a null title and
        // URL.
        if (text == null) {
            return new Metadata(new IcyInfo(rawBytes, null, null));
        }
        Matcher matcher = PATTERN.matcher(text);
        int i = 0;
        // find(i) restarts the search just after the previous match. A name seen twice keeps its
        // later value.
        while (matcher.find(i)) {
            String name = matcher.group(1);
            String value = matcher.group(2);
            if (name != null) {
                // Lower-casing lets "StreamTitle" and "STREAMTITLE" match alike. Any other name is
                // skipped.
                String key = TextCase.toLowerCase(name);
                key.hashCode();
                if (!key.equals("streamurl")) {
                    if (key.equals("streamtitle")) {
                        streamTitle = value;
                    }
                } else {
                    streamUrl = value;
                }
            }
            i = matcher.end();
        }
        return new Metadata(new IcyInfo(rawBytes, streamTitle, streamUrl));
    }
}
