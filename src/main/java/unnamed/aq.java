/*
 * Holds the open file's FileConnection so it can be closed later; close swallows any IOException,
 * so closing never fails for the caller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

/** The open file's handle.
 */
public class aq {
    private FileConnection fileConnection;

    public aq(FileConnection fileConnection) {
        this.fileConnection = fileConnection;
    }

    public void close() {
        try {
            fileConnection.close();
        } catch(IOException e) { }
    }
}
