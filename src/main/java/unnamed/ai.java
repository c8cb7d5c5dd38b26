/*
 * Wraps a Font so callers can measure one character at a time; forFont builds a new instance on
 * every call.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** Character widths in one font.
 */
public class ai {
    private Font font;

    private ai(Font font) {
        this.font = font;
    }

    public static ai forFont(Font font) {
        return new ai(font);
    }

    public int width(char c) {
        return font.charWidth(c);
    }
}
