/*
 * Static RGB colours in 0xRRGGBB form that the screens pass to Graphics.setColor.
 */
package unnamed;

/** Colours.
 */
public class ag {
    public static int text = 0x000000;
    // the mark on the scroll bar
    public static int mark = 0xff0000;
    public static int background = 0xffffff;
}
