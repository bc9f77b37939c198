/*
 * In play, the left soft key opens pause screen 4 and stops Engine.timer. Options and help each
 * open from it and return to it, with focus back on the help row. A second left soft key closes
 * the menu and unpauses, and the timer advances again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The pause menu stops play; options and help open from it and come back; resume goes on. */
public class PauseTest
{
	@Test
	public void pauseMenuHoldsPlayUntilResumed() throws Exception
	{
		ProgramB.play();
		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertEquals(4, ScreenStack.getCurrentId());
		assertTrue(HG.paused);
		int timer = Engine.timer;
		ProgramB.keys(ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(2, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.SOFT_RIGHT);
		assertEquals(4, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(17, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertEquals(4, ScreenStack.getCurrentId());
		assertEquals(4, ProgramB.top().state);
		// The timer has not moved through all of the menu's steps.
		assertEquals(timer, Engine.timer);

		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertFalse(ScreenStack.isActive());
		assertFalse(HG.paused);
		ProgramB.frames(2);
		assertTrue(Engine.timer > timer);
	}
}
