/*
 * Forwards painting, key presses and releases, visibility changes and resizes from a full-screen
 * canvas to the static GameCanvas methods of the same purpose.
 */
package unnamed;

import com.kimjunco.j2me.ConvKeyCanvas;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends ConvKeyCanvas {

    public MainCanvas() {
        // Full-screen mode is set before GameCanvas.init, so the width and height passed to it are
        // those of the full-screen area.
        super.setFullScreenMode(true);
        GameCanvas.init(super.getWidth(), super.getHeight());
    }

    public final void pai_m(Graphics g) {
        GameCanvas.paint(g);
    }

    public final void keyPress_m(int keyCode) {
        GameCanvas.keyPressed(keyCode);
    }

    public final void keyReleas_m(int keyCode) {
        GameCanvas.keyReleased(keyCode);
    }

    public final void hideNotify() {
        GameCanvas.hideNotify();
    }

    public final void showNotify() {
        GameCanvas.showNotify();
    }

    public final void sizeChanged(int width, int height) {
        GameCanvas.sizeChanged(width, height, true);
    }

}
