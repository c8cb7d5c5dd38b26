/*
 * Wraps the open file's FileConnection and adds skipBytes to every offset, so callers count from
 * the first text byte. With a 3-byte UTF-8 byte order mark, openOutputStream(10) writes from file
 * byte 13 and truncate(100) leaves 103 bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/** Write access to the open file. Offsets leave out the skipBytes of the byte order mark.
 */
public class av {
    private FileConnection fileConnection;
    private int skipBytes;

    public av(FileConnection fileConnection, int skipBytes) {
        this.fileConnection = fileConnection;
        this.skipBytes = skipBytes;
    }

    public InputStream openInputStream() throws IOException {
        InputStream in = fileConnection.openInputStream();
        in.skip(skipBytes);
        return in;
    }

    public OutputStream openOutputStream(int offset) throws IOException {
        return fileConnection.openOutputStream(offset + skipBytes);
    }

    public void truncate(int size) throws IOException {
        fileConnection.truncate(size + skipBytes);
    }
}
