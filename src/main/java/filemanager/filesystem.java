/*
 * Helpers for files reached without FileConnection. resourceIndex finds the "res:" marker in a
 * path, and openResource reads the named JAR resource fully into memory and hands it back as a
 * ByteArrayInputStream. noFileConnection tells whether the device reports the JSR-75
 * FileConnection version property at all.
 */
package filemanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The program's own file system for what FileConnection does not serve: the files packed in the
 * MIDlet JAR, named by paths holding "res:".
 */
public class filesystem {
    // the index of "res:" in path, or -1
    static int resourceIndex(String path) {
        return path.indexOf("res:");
    }

    // reads the JAR resource named after "res:" whole, so the stream can mark and reset
    static InputStream openResource(String name) throws IOException {
        // substring(4) drops the four characters of "res:", so name must begin with it:
        // "res:/icons.png" loads "/icons.png", an absolute resource path.
        InputStream in = filesystem.class.getResourceAsStream(name.substring(4));
        if(in == null)
            throw new IOException("no resource " + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while((n = in.read(b)) > 0)
            out.write(b, 0, n);
        in.close();
        return new ByteArrayInputStream(out.toByteArray());
    }

    // true where the phone has no FileConnection API
    static boolean noFileConnection() {
        return System.getProperty("microedition.io.file.FileConnection.version") == null;
    }
}
