package unnamed;

import java.io.UnsupportedEncodingException;

/** Encodings through the platform's String.
 */
public class f {
    public static String a(byte[] b, int off, int len, String enc) throws UnsupportedEncodingException {
        return new String(b, off, len, enc);
    }

    public static int a_2(String s, String enc) throws UnsupportedEncodingException {
        return s.getBytes(enc).length;
    }

    public static byte[] a(String s, String enc) throws UnsupportedEncodingException {
        return s.getBytes(enc);
    }
}
