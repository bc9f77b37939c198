/*
 * Walks the menu of one emulator shared by the class: trial restriction and replay, the link page,
 * pause and resize, and the sound setting with its stored record. Before each test the right soft
 * key is pressed up to three times to reach screen 4. That way a test that stops inside a scene
 * does not strand the next one, whatever order JUnit picks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuFlowTest {
    /**
     * SOFT_RIGHT in ConvKeyCanvas's engine codes.
     */
    private static final int RIGHT_SOFT_KEY = 2;

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Before
    public void backToTheMenu() {
        for (int i = 0; i < 3 && Game.screenId != 4; i++) {
            Emulator.press(RIGHT_SOFT_KEY);
        }
    }

    private static int storedSetting(int index) throws Exception {
        // Reads record 1 as consecutive 4-byte ints, so setting 2 starts at byte 8. The store must
        // already exist, since the create flag is false.
        RecordStore store = RecordStore.openRecordStore("unnamed", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.skipBytes(4 * index);
        return in.readInt();
    }

    @Test
    public void playAgainEndsTheRunSavesAndReplaysWhileTheTrialStaysRestricted() throws Exception {
        Emulator.choose(10);
        assertTrue(Game.isRestricted());
        assertEquals("restricted: no slot is marked, the first page shows", 7, Game.screenId);
        assertEquals(0, Game.getSetting(8));
        Emulator.press(Emulator.FIRE);
        assertEquals(8, Game.screenId);
        // Code 1 is SOFT_LEFT; with no label it must not leave screen 8.
        Emulator.press(1);
        assertEquals("the unlabelled left soft key leaves the run going", 8, Game.screenId);
        Emulator.press(RIGHT_SOFT_KEY);
        assertEquals(4, Game.screenId);
        // After the run, menu entry 4 has become item 13.
        assertEquals(13, Game.menuItems[4]);

        // On the first choice item 13 shows its page and sets setting 8 to 1. The second choice
        // goes straight to screen 8 in state 1.
        Emulator.choose(13);
        assertEquals("first entry of the slot: its first page", 7, Game.screenId);
        assertEquals(1, Game.getSetting(8));
        Emulator.press(RIGHT_SOFT_KEY);

        Emulator.choose(13);
        assertEquals("seen before: straight into the event", 8, Game.screenId);
        assertEquals(1, Game.scene.getStateId());
        Emulator.press(RIGHT_SOFT_KEY);
    }

    @Test
    public void linkPageOpensTheLinkOnSelectAndGoesBack() {
        Emulator.choose(14);
        assertEquals(2, Game.displayMode);
        int[] pixel = new int[1];
        Emulator.screenshot().getRGB(pixel, 0, 1, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, 1, 1);
        assertEquals("/WapLink1.png in the middle", 0x6080c0, pixel[0] & 0xFFFFFF);
        Emulator.press(Emulator.FIRE);
        // The URL only reaches Emulator.urls, and platformRequest returned false. So at the end
        // isLauncher is still false: the MIDlet is still running.
        assertEquals("http://localhost/", Emulator.urls.get(0));
        Emulator.press(RIGHT_SOFT_KEY);
        assertEquals(4, Game.screenId);

        Emulator.choose(14);
        assertEquals("the page's own soft keys on the second visit", 103, Game.softKeys[2]);
        assertEquals(1, Game.softKeys[4]);
        Emulator.press(RIGHT_SOFT_KEY);
        assertEquals(4, Game.screenId);
        assertFalse(MIDletBridge.getMIDletContext().isLauncher());
    }

    @Test
    public void pauseResumeAndSizeChangeReachTheScene() {
        Emulator.choose(11);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFrames(2);
        // hideNotify pauses the loop and plays sound 6. The tick must not move over the next wait,
        // which therefore runs its full five seconds. showNotify then clears the sound to -1.
        GameCanvas.canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        assertEquals("the pause sound", 6, GameCanvas.currentSound);
        int frame = GameCanvas.frameTick();
        Emulator.waitFrames(3);
        assertEquals("no frames while paused", frame, GameCanvas.frameTick());
        GameCanvas.canvas.showNotify();
        assertFalse(GameCanvas.paused);
        assertEquals(-1, GameCanvas.currentSound);
        Emulator.waitFrames(2);

        int width = GameCanvas.getScreenWidth();
        int height = GameCanvas.getScreenHeight();
        GameCanvas.canvas.sizeChanged(width, height - 40);
        // Shrinking by 40 must lay the panel out at the new height less 15; a 320-high screen
        // gives 265.
        assertEquals("the panel is laid out again over the new height", height - 40 - 15, Emulator.panel().height);
        GameCanvas.canvas.sizeChanged(width, height);
        Emulator.press(RIGHT_SOFT_KEY);
    }

    @Test
    public void eventsPlayTheirOwnSoundsWhileSoundIsOnAndTheSettingIsKept() throws Exception {
        // Sound is turned off with item 16 and on again at the end, leaving the setting as found
        // for the other tests.
        assertEquals("sound starts on", 1, Game.getSetting(0));
        Emulator.choose(10);
        Emulator.press(Emulator.FIRE);
        BasePanel panel = Emulator.panel();
        // 199 falls outside the type-1 row, so nothing plays; 201 is in it and plays while sound
        // is on.
        panel.playSound(199);
        assertEquals("199 is not in the type-1 row", -1, GameCanvas.currentSound);
        panel.playSound(201);
        assertEquals(201, GameCanvas.currentSound);
        Emulator.press(RIGHT_SOFT_KEY);

        Emulator.choose(16);
        assertEquals(0, Game.getSetting(0));
        assertEquals("kept for the next start", 0, storedSetting(0));
        Emulator.choose(10);
        Emulator.press(Emulator.FIRE);
        Emulator.panel().playSound(201);
        assertEquals(-1, GameCanvas.currentSound);
        Emulator.press(RIGHT_SOFT_KEY);
        Emulator.choose(16);
        assertEquals(1, Game.getSetting(0));
    }
}
