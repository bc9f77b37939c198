package unnamed;

import com.kimjunco.j2me.ConvKeyCanvas;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends ConvKeyCanvas {

    public MainCanvas() {
        // Full-screen mode is set first, so the width and height read on the next line cover the
        // whole display.
        super.setFullScreenMode(true);
        r.b(super.getWidth(), super.getHeight());
    }

    public final void pai_m(Graphics g) {
        r.a(g);
    }

    public final void keyPress_m(int keyCode) {
        r.a_4(keyCode);
    }

    public final void keyReleas_m(int keyCode) {
        r.b(keyCode);
    }

    public final void hideNotify() {
        r.g_2();
    }

    public final void showNotify() {
        r.h_3();
    }

    public final void sizeChanged(int width, int height) {
        r.a(width, height, true);
    }

}
