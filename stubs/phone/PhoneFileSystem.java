/*
 * Stand-in for the phone's file API (JSR-75 FileConnection) in MicroEmulator 2.0.4; not part of the
 * MIDlet. The start command and the tests name it with --impl.
 *
 * It registers MicroEmulator's own file system (the roots, the version property), then its own
 * "file" connector, whose connections behave as the phones this viewer was written for do:
 * openInputStream() gives a stream with mark/reset over the whole file, and openOutputStream(long)
 * writes over the bytes from that offset and keeps the rest, where MicroEmulator's truncates the
 * file there. Every other call goes to MicroEmulator's connection.
 */
package phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class PhoneFileSystem implements ImplementationInitialization {
    private final FileSystem fileSystem = new FileSystem();

    public void registerImplementation(Map parameters) {
        fileSystem.registerImplementation(parameters);
        final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
        // Taken out first: registering over it would unload MicroEmulator's file system.
        ImplFactory.unregistedGCF("file", files);
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                return phoneConnection((FileConnection) files.open(name, mode, timeouts));
            }
        });
    }

    public void notifyMIDletStart() {
        fileSystem.notifyMIDletStart();
    }

    public void notifyMIDletDestroyed() {
        fileSystem.notifyMIDletDestroyed();
    }

    private static FileConnection phoneConnection(final FileConnection connection) {
        return (FileConnection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
            new Class[] { FileConnection.class }, (proxy, method, args) -> {
                if (method.getName().equals("openInputStream"))
                    return new ByteArrayInputStream(readAll(connection));
                if (method.getName().equals("openOutputStream") && args != null)
                    return writeOver(connection, (int) Math.min((Long) args[0], Integer.MAX_VALUE));
                try {
                    return method.invoke(connection, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    private static byte[] readAll(FileConnection connection) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.openInputStream()) {
            byte[] block = new byte[8192];
            for (int n; (n = in.read(block)) > 0; )
                bytes.write(block, 0, n);
        }
        return bytes.toByteArray();
    }

    // Collects what is written, and on close puts it over the file's bytes from offset on.
    private static OutputStream writeOver(final FileConnection connection, final int offset) {
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                byte[] old = readAll(connection);
                int start = Math.min(offset, old.length);
                byte[] file = new byte[Math.max(old.length, start + count)];
                System.arraycopy(old, 0, file, 0, old.length);
                System.arraycopy(buf, 0, file, start, count);
                try (OutputStream out = connection.openOutputStream()) {
                    out.write(file);
                }
            }
        };
    }
}
