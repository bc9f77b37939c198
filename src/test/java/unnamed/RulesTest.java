/*
 * Checks rules of the game that need no key presses, in one started emulator: the five-place score
 * table, text wrapping and GameCanvas.random.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void scoreTableKeepsFiveBestFirstAndRefusesTheRest() {
        // Scores go in best first, and getLastRank gives the index a score took: 50 and then 70
        // each rank 0, and 60 goes between them at 1. Once five are held, a score equal to the
        // fifth is refused, and 55 takes rank 2, pushing 30 out.
        assertTrue(Game.submitScore(3, 50, null, 1));
        assertEquals(0, Game.getLastRank());
        assertTrue(Game.submitScore(3, 70, null, 1));
        assertEquals(0, Game.getLastRank());
        assertTrue(Game.submitScore(3, 60, null, 1));
        assertEquals(1, Game.getLastRank());
        assertTrue(Game.submitScore(3, 40, null, 1));
        assertTrue(Game.submitScore(3, 30, null, 1));
        assertArrayEquals(new int[] {70, 60, 50, 40, 30}, Game.scores[3]);
        assertFalse("not better than the fifth", Game.submitScore(3, 30, null, 1));
        assertTrue(Game.submitScore(3, 55, null, 1));
        assertEquals(2, Game.getLastRank());
        assertArrayEquals(new int[] {70, 60, 55, 50, 40}, Game.scores[3]);
    }

    @Test
    public void wrapTextBreaksAtSpacesToFitTheWidth() {
        Vector lines = new Vector();
        String word = "wwww";
        // The width fits exactly two words and the space between them, so five words make lines of
        // two, two and one.
        int width = GameCanvas.font.stringWidth(word + " " + word);
        Game.wrapText(lines, GameCanvas.font, "wwww wwww wwww wwww wwww", width, false);
        assertEquals(3, lines.size());
        assertEquals("wwww wwww", lines.elementAt(0));
        assertEquals("wwww", lines.elementAt(2));
        // The Vector is not emptied between calls here: the unbroken word lands at index 3, after
        // the three earlier lines.
        Game.wrapText(lines, GameCanvas.font, "wwwwwwwwwwwwwwwwwwww", width, true);
        assertEquals("a word wider than the line stays whole", "wwwwwwwwwwwwwwwwwwww", lines.elementAt(3));
    }

    @Test
    public void randomStaysWithinItsBoundsEitherWay() {
        for (int i = 0; i < 200; i++) {
            // With bounds 12 and 16 the result runs from 12 up to 15. With bounds reversed as 5
            // and -5 it runs from -4 up to 5. Equal bounds give that value.
            int up = GameCanvas.random(12, 16);
            assertTrue(up >= 12 && up < 16);
            int down = GameCanvas.random(5, -5);
            assertTrue(down > -5 && down <= 5);
        }
        assertEquals(7, GameCanvas.random(7, 7));
    }
}
