/*
 * Draws one 16x16 icon from a horizontal strip loaded on first use from /icons.png. Icon n is the
 * square starting at x = n*16, so icon 3 takes pixels 48 to 63 of the strip.
 */
package filemanager;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The 16x16 icons, from one strip image in the JAR.
 */
public class images {
    private static Image strip;

    static void drawIcon(Graphics g, int icon, int x, int y) {
        try {
            if(strip == null)
                strip = Image.createImage("/icons.png");
        } catch(IOException e) {
            // If the image cannot be loaded nothing is drawn and strip stays null, so the next
            // call tries to load it again.
            return;
        }
        g.drawRegion(strip, icon * 16, 0, 16, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
