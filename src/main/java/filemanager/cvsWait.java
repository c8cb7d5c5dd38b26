/*
 * A Canvas that fills itself with ag.background and draws Locale.labels[22] in ag.text at its
 * middle. show() makes the one shared instance on first use and puts it on main.dsp, so
 * main.startApp must have set dsp before show() is called.
 */
package filemanager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ag;

/** The waiting screen: says that the program is busy.
 */
public class cvsWait extends Canvas {
    private static cvsWait screen;

    static void show() {
        if(screen == null)
            screen = new cvsWait();
        main.dsp.setCurrent(screen);
    }

    protected void paint(Graphics g) {
        g.setColor(ag.background);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(ag.text);
        // The anchor puts the text's baseline, not its middle, at half the height, so the text
        // sits just above the centre.
        g.drawString(Locale.labels[22], getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
    }
}
