/*
 * Thin wrappers over String's charset constructor and getBytes. An encoding name the platform
 * lacks throws UnsupportedEncodingException, which reaches ab's constructor through decode.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/** Encodings through the platform's String.
 */
public class f {
    public static String decode(byte[] b, int off, int len, String enc) throws UnsupportedEncodingException {
        return new String(b, off, len, enc);
    }

    public static int byteLength(String s, String enc) throws UnsupportedEncodingException {
        return s.getBytes(enc).length;
    }

    public static byte[] encode(String s, String enc) throws UnsupportedEncodingException {
        return s.getBytes(enc);
    }
}
