/*
 * An abstract Canvas that looks up, once when it is built, the key codes this device sends for the
 * four arrow game actions, so subclasses can compare raw key codes against these fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/** The program's Canvas: the key codes of the arrow keys on this phone.
 */
public abstract class m extends Canvas {
    public int keyLeft, keyRight, keyUp, keyDown;

    public m() {
        keyLeft = getKeyCode(LEFT);
        keyRight = getKeyCode(RIGHT);
        keyUp = getKeyCode(UP);
        keyDown = getKeyCode(DOWN);
    }
}
