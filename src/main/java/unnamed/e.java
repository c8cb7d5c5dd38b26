/*
 * A seekable InputStream over a source that supports mark and reset, such as the
 * ByteArrayInputStream from filesystem.openResource. read and seek work on pos inside a byte
 * window. When pos leaves the window, fill reads it again, resetting to the start only when it
 * must go backward. ab moves through the text with seek, position and read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** The text stream. It reads through a window of bufferSize bytes, and a seek outside the window
 * goes back to the mark set at open over the whole stream, then skips.
 */
public class e extends InputStream {
    // the stream's size at open
    public int size;
    private InputStream in;
    private byte[] window;
    // the window holds the bytes from windowStart to windowEnd, and in stands at windowEnd
    private int windowStart, windowEnd;
    private int pos;

    public e(int bufferSize, InputStream in) throws IOException {
        this.in = in;
        // size comes from available() once, so the source must report its full length at open, as
        // a fully buffered stream does. The mark limit of size + 1 lets reset return to the start
        // even after every byte has been read.
        size = in.available();
        in.mark(size + 1);
        window = new byte[bufferSize];
    }

    public int position() throws IOException {
        return pos;
    }

    public void seek(int pos) throws IOException {
        this.pos = pos;
        // A pos equal to windowEnd still counts as inside, so seeking just past the window does
        // not refill it; the next read does.
        if((pos < windowStart) || (pos > windowEnd))
            fill();
    }

    // A window for reading forward starts at pos. One for a step back ends just after pos, so the
    // steps before it stay in the window too.
    private void fill() throws IOException {
        // With a 4096-byte window, a backward seek to 10000 gives start 10000 + 1 - 4096 = 5905,
        // so the window holds bytes 5905 to 10000.
        int start = (pos < windowStart) ? Math.max(0, pos + 1 - window.length) : pos;
        // in cannot move backward, so a start before its current place resets it to the mark at
        // offset 0 and skips forward from there.
        if(start < windowEnd) {
            in.reset();
            windowEnd = 0;
        }
        while(windowEnd < start) {
            long skipped = in.skip(start - windowEnd);
            // skip may move fewer bytes than asked, hence the loop; a result of 0 or less means no
            // progress, and looping on would never end.
            if(skipped <= 0)
                throw new IOException("seek past the end");
            windowEnd += skipped;
        }
        windowStart = windowEnd;
        int n, len = 0;
        while((len < window.length) && ((n = in.read(window, len, window.length - len)) > 0))
            len += n;
        windowEnd += len;
    }

    public int read() throws IOException {
        if(pos >= size)
            return -1;
        if(pos >= windowEnd)
            fill();
        // pos counts from the start of the stream; subtracting windowStart gives the slot in the
        // window, and & 0xff turns the signed byte into 0 to 255.
        return window[pos++ - windowStart] & 0xff;
    }

    // fills the whole range asked for, up to the end of the stream
    public int read(byte[] b, int off, int len) throws IOException {
        int i;
        for(i = 0; (i < len) && (pos < size); i++)
            b[off + i] = (byte) read();
        // Gives -1 only when a non-empty request read nothing; a request for 0 bytes gives 0.
        return ((i == 0) && (len > 0)) ? -1 : i;
    }

    public int available() {
        return size - pos;
    }

    public void close() throws IOException {
        in.close();
    }
}
