// Stand-in for the handset maker's full-screen canvas (com.hellomoto.fullscreen.FullCn), which no
// registry serves: a plain MIDP 2.0 Canvas, whose setFullScreenMode gives the same mode.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
