/*
 * Decodes characters one at a time from an e stream, forward with next() and backward with
 * previous(). For a single-byte encoding the constructor decodes all 256 byte values once through
 * f.decode, so each byte afterwards maps through a string lookup.
 */
package unnamed;

import java.io.IOException;

/** The character reader. UTF-8 decodes sequences of 1 to 3 bytes; any other encoding is one byte
 * a character.
 */
public class ab {
    private e in;
    private boolean utf8;
    // the characters of the 256 byte values in a single-byte encoding
    private String chars;

    public ab(e in, String encoding) throws IOException {
        this.in = in;
        // The name is compared exactly, so "utf-8" in another case takes the single-byte path.
        utf8 = encoding.equals("UTF-8");
        if(!utf8) {
            byte[] b = new byte[256];
            for(int i = 0; i < 256; i++)
                b[i] = (byte) i;
            chars = f.decode(b, 0, 256, encoding);
        }
    }

    // the next character, 0xffff at the end
    public char next() throws IOException {
        int c = in.read();
        if(c < 0)
            return 0xffff;
        if(!utf8)
            return chars.charAt(c);
        // A lead byte of 0xE0 or more takes two continuation bytes: E2 82 AC gives
        // (2<<12)|(2<<6)|0x2C = 0x20AC, the euro sign; a lead byte from 0xC0 to 0xDF takes one.
        if(c >= 0xe0)
            c = ((c & 0x0f) << 12) | ((in.read() & 0x3f) << 6) | (in.read() & 0x3f);
        else if(c >= 0xc0)
            c = ((c & 0x1f) << 6) | (in.read() & 0x3f);
        return (char) c;
    }

    // the character before the position, which is left on its first byte; 0xffff at the start
    public char previous() throws IOException {
        int pos = in.position();
        if(pos <= 0)
            return 0xffff;
        in.seek(--pos);
        // in UTF-8 the step goes back over the continuation bytes to the character's first byte
        while(utf8 && (pos > 0) && ((in.read() & 0xc0) == 0x80))
            in.seek(--pos);
        // The read in the loop moved the stream on, so it is sought back before decoding and again
        // after, leaving the position at the character's first byte for the next previous().
        in.seek(pos);
        char c = next();
        in.seek(pos);
        return c;
    }
}
