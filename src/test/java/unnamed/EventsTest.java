/*
 * Runs the events in one emulator, started once for the whole class. Each test enters an event
 * from the menu, presses fire until its score lands in Game.scores, and returns to screen 4. The
 * tests share the emulator and its score tables, so the empty-table check holds only in the first
 * run that scores each type.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EventsTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    /** Presses fire every few frames until the event's score is in its table. */
    private static void playUntilScored(int type, int framesBetween) {
        // Stops once the top entry of the type's table is non-zero, that is after its first score,
        // or after 300 presses.
        for (int i = 0; i < 300 && Game.scores[type][0] == 0; i++) {
            Emulator.press(Emulator.FIRE);
            Emulator.waitFrames(framesBetween);
        }
        assertTrue("a score for type " + type, Game.scores[type][0] > 0);
        // The panel's status holds the rank the score took; it must be 0, the top, because the
        // table was empty.
        assertEquals("rank 0: the table was empty", 0, Emulator.field(Emulator.panel(), "status"));
        Emulator.waitFrames(30);
        Emulator.screenshot();   // the result panel paints
    }

    private static void enter(int itemId) {
        // Choosing the item opens its first page and fire starts the event. The scene's state id
        // is the item id less 9, so item 10 gives state 1.
        Emulator.choose(itemId);
        Emulator.press(Emulator.FIRE);
        assertEquals(8, Game.screenId);
        assertEquals(itemId - 9, Game.scene.getStateId());
    }

    private static void backToMenu() {
        Emulator.waitFrames(40);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, Game.screenId);
    }

    @Test
    public void resultPanelIsTiledToItsFullHeight() {
        int width = GameCanvas.getScreenWidth();
        int height = GameCanvas.getScreenHeight();
        GameCanvas.canvas.sizeChanged(60, height);   // the texts wrap, so the panel outgrows its tile sheet
        Emulator.choose(9);
        Emulator.press(Emulator.FIRE);
        Image background = (Image) Emulator.field(Emulator.panel(), "background");
        // Image 36 is the tile sheet. The background must be taller than it, and its first column
        // must be one colour on every row, so no row is left unpainted.
        assertTrue(background.getHeight() > Resources.getImageHeight(36));
        int[] column = new int[background.getHeight()];
        background.getRGB(column, 0, 1, 0, 0, 1, column.length);
        for (int y = 0; y < column.length; y++) {
            assertEquals("row " + y, 0x404860, column[y] & 0xffffff);
        }
        // The size is put back before leaving, so later tests see the full screen.
        GameCanvas.canvas.sizeChanged(width, height);
        Emulator.press(2);
        assertEquals(4, Game.screenId);
    }

    @Test
    public void typeOneEventPlaysFiveTriesToItsResult() {
        enter(10);
        playUntilScored(1, 3);
        // Scores are in tenths; five tries of at most 10.0 each give at most 500.
        assertTrue("tenths, at most 10.0 a try", Game.scores[1][0] <= 500);
        assertEquals(5, Emulator.field(Emulator.panel(), "triesDone"));
        backToMenu();
    }

    @Test
    public void slopeLaunchesByTimingAndEndsAfterFiveLandings() {
        enter(11);
        playUntilScored(2, 4);
        assertEquals(5, Emulator.field(Emulator.panel(), "jumpsDone"));
        backToMenu();
    }

    @Test
    public void launchEventHitsTheFallingPlayerAndFliesForDistance() {
        enter(12);
        // The launch runs through states 2 and 5 with a fire press at each. A third press three
        // frames later must give state 13.
        Emulator.waitForState("state", 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState("state", 5);
        Emulator.waitFrames(3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState("state", 13);   // the hit: the angle meter runs
        playUntilScored(3, 6);
        assertEquals(16, Emulator.field(Emulator.panel(), "state"));
        backToMenu();
    }
}
