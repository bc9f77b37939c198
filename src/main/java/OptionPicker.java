/*
 * Shows a row of options as equal-width columns and lets LEFT and RIGHT move the selection. The
 * constructor unpacks the data into pairs of a screen id and a sprite id and sizes the widget to
 * the tallest sprite. Each move replaces the top of the ScreenStack with the selected option's
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionPicker extends Widget {
    private int selectedIndex;
    private int[] options;

    public OptionPicker(Level level, Bounds bounds, int[] data) {
        this.level = level;
        this.bounds = bounds;
        // data[1] is the starting selection; from data[2] on, entries come in pairs of screen id
        // then sprite id.
        this.selectedIndex = data[1];
        options = new int[data.length - 2];
        int iheight = 0;
        int index = 2;
        for (int i = 0; index < data.length; i++) {
            options[i] = data[index];
            if (i % 2 == 1) {
                int ih = GameUtil.spriteHeight(options[i]);
                if (ih > iheight) iheight = ih;
            }
            index ++;
        }
        // Tallest option sprite plus 3 px padding on each side, which innerBounds insets.
        bounds.height = iheight + 6;
        innerBounds = new Bounds();
        innerBounds.x = bounds.x + 3;
        innerBounds.y = bounds.y + 3;
        innerBounds.width = bounds.width - 6;
        innerBounds.height = bounds.height - 6;
        setState(1);
    }

    public final void paint(Graphics g) {
        int posY = bounds.y + level.panelY;
        level.clipToContent(g);
        GameWorld.drawFrame(g, bounds.x, posY, bounds.width, bounds.height + 8, 3);
        int count = options.length >> 1;
        // Columns share the width equally with sprites centred: 120 px and 3 options give 40 px
        // steps and centres at 20, 60 and 100.
        int step = bounds.width / count;
        int optX = bounds.x + (step >> 1);
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                int x = bounds.x + i * step;
                int y = posY;
                int w = step;
                int h = bounds.height;
                g.setClip(x, y, w, h);
                g.setColor(0);
                g.fillRect(x, y, w, h);
                level.clipToContent(g);
                int x2 = x;
                int w2 = w;
                // The selected frame reaches 8 px into its neighbours: right for the first, left
                // for the last, both ways between.
                if (i == count - 1) {
                    x2 -= 8;
                    w2 += 8;
                } else if (i == 0) {
                    w2 += 8;
                } else {
                    x2 -= 8;
                    w2 += 16;
                }
                GameWorld.drawFrame(g, x2, y, w2, h + 8, 2);
                level.clipToContent(g);
                boolean highlighted = level.getFocused() == this;
                // Frame 1 when this widget has focus, 2 otherwise; unselected sprites use frame 0.
                GameUtil.drawSprite(g, optX, posY + (bounds.height >> 1), options[(i << 1) + 1], highlighted ? 1 : 2);
            } else {
                GameUtil.drawSprite(g, optX, posY + (bounds.height >> 1), options[(i << 1) + 1], 0);
            }
            optX += step;
        }
    }

    public final boolean handleKeys() {
        boolean handled = false;
        if (Input.isPressed(Input.LEFT)) {
            // Counts as handled even at the first or last option, where the selection stays.
            handled = true;
            if (selectedIndex > 0) {
                selectedIndex--;
                ScreenStack.pop();
                ScreenStack.push(options[(selectedIndex << 1)]);
                ScreenStack.activate();
            }
        }
        if (Input.isPressed(Input.RIGHT)) {
            handled = true;
            if (selectedIndex < (options.length >> 1) - 1) {
                selectedIndex++;
                ScreenStack.pop();
                ScreenStack.push(options[(selectedIndex << 1)]);
                ScreenStack.activate();
            }
        }
        return handled;
    }

}
