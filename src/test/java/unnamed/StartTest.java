/*
 * Starts a fresh emulator and checks that it lands on screen 4 with seven menu items, one of them
 * link item 14. It also checks the top-left pixel of the background, and that item 15 ends the
 * MIDlet, returning to the launcher.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startsToTheMenuOverTheSceneBackgroundAndLeavesFromIt() {
        Emulator.start();
        assertEquals(4, Game.screenId);
        assertArrayEquals(new int[] {9, 10, 11, 12, 16, 14, 15}, Game.menuItems);
        int[] pixel = new int[1];
        Emulator.screenshot().getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("the sky gradient of MainScene.drawBackground", 7440553, pixel[0] & 0xFFFFFF);

        Emulator.choose(15);
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
    }
}
