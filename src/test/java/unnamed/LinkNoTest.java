/*
 * Starts with WAP-LINK set to NO. Checks that the link page shows its other image, sets soft key
 * slot 4 to 2, and that the right soft key returns to screen 4.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LinkNoTest {
    @Test
    public void noShowsTheOtherImageAndSoftKeys() throws Exception {
        Emulator.startWithLink("NO");
        Emulator.choose(14);
        assertEquals(2, Game.displayMode);
        int[] pixel = new int[1];
        Emulator.screenshot().getRGB(pixel, 0, 1, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, 1, 1);
        assertEquals("/NoWapLink1.png in the middle", 0xa0a0a0, pixel[0] & 0xFFFFFF);
        assertEquals(2, Game.softKeys[4]);
        Emulator.press(2);
        assertEquals(4, Game.screenId);
    }
}
