/*
 * Stand-in for the outside library class com.kimjunco.j2me.ConvKeyCanvas, which no registry
 * serves. Only the members program A calls: a Canvas that paints through pai_m and hands key
 * events on as the engine's own key codes.
 */
package com.kimjunco.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ConvKeyCanvas extends Canvas {

    // The engine's own key codes; keys with no game action keep their MIDP codes.
    public static final int SOFT_LEFT = 1;
    public static final int SOFT_RIGHT = 2;
    public static final int UP = 71;
    public static final int DOWN = 72;
    public static final int LEFT = 73;
    public static final int FIRE = 74;
    public static final int RIGHT = 75;

    public abstract void pai_m(Graphics g);

    public abstract void keyPress_m(int keyCode);

    public abstract void keyReleas_m(int keyCode);

    protected final void paint(Graphics g) {
        pai_m(g);
    }

    protected final void keyPressed(int keyCode) {
        keyPress_m(convert(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        keyReleas_m(convert(keyCode));
    }

    private int convert(int keyCode) {
        if (keyCode == -6) {
            return SOFT_LEFT;
        }
        if (keyCode == -7) {
            return SOFT_RIGHT;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return keyCode;
        }
        switch (action) {
        case Canvas.UP:
            return UP;
        case Canvas.DOWN:
            return DOWN;
        case Canvas.LEFT:
            return LEFT;
        case Canvas.RIGHT:
            return RIGHT;
        case Canvas.FIRE:
            return FIRE;
        default:
            return keyCode;
        }
    }
}
