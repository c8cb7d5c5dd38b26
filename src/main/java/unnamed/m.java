package unnamed;

import javax.microedition.lcdui.Canvas;

/** The program's Canvas: the key codes of the arrow keys on this phone.
 */
public abstract class m extends Canvas {
    public int d, e, f_2, g;

    public m() {
        d = getKeyCode(LEFT);
        e = getKeyCode(RIGHT);
        f_2 = getKeyCode(UP);
        g = getKeyCode(DOWN);
    }
}
