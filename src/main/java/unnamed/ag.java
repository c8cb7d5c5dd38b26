package unnamed;

/** Colours.
 */
public class ag {
    // text
    public static int a = 0x000000;
    // the mark on the scroll bar
    public static int c = 0xff0000;
    // background
    public static int f = 0xffffff;
}
