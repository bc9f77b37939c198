/*
 * Plays all five jumps of item 9 in a fresh emulator, pressing fire and holding RIGHT at fixed
 * frame gaps. It then checks that the total reached the table and that fire returns to screen 4.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class SkiJumpTest {
    @Test
    public void fiveJumpsEndInTheResultPanelAndTheMenu() throws Exception {
        Emulator.start();
        Emulator.choose(9);
        assertEquals("restricted: the first page comes first", 7, Game.screenId);
        Emulator.press(Emulator.FIRE);
        assertEquals(8, Game.screenId);
        assertEquals(0, Game.scene.getStateId());
        // scaleBySpeed is private, so it is called by reflection: 256 * 3840 = 983040 goes in and
        // 491520, half of it, comes out.
        Method scaleBySpeed = SkiJumpScene.class.getDeclaredMethod("scaleBySpeed", int.class);
        scaleBySpeed.setAccessible(true);
        assertEquals("full lift at top launch speed, halved", 491520, scaleBySpeed.invoke(Emulator.panel(), 256 * 3840));
        for (int jump = 0; jump < 5; jump++) {
            Emulator.waitFrames(3);
            Emulator.press(Emulator.FIRE);   // run-up
            Emulator.waitFrames(7);
            Emulator.press(Emulator.FIRE);   // release on the ramp
            Emulator.hold(75, 10);           // tilt
            Emulator.waitFrames(150);
            // After the fifth landing no fire is pressed, so the result panel stays up until the
            // table check.
            if (jump < 4) {
                Emulator.press(Emulator.FIRE);   // next jump
            }
        }
        assertTrue("the total is entered in the table", Game.scores[0][0] > 0);
        Emulator.waitFrames(30);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, Game.screenId);
    }
}
