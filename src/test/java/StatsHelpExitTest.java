/*
 * Drives the app through its statistics screen, resetting best and total, every help page and the
 * exit. After each key it checks screen ids and engine counters.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Statistics and their reset, the help pages, leaving the app. */
public class StatsHelpExitTest
{
	@Test
	public void statisticsResetHelpPagesAndExit() throws Exception
	{
		ProgramB.start();
		ProgramB.keys(ProgramB.FIRE);
		ProgramB.between(() -> {
			Engine.setLevel(4);
			Engine.addScore(9);
		});
		ProgramB.keys(ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(8, ScreenStack.getCurrentId());
		assertEquals("Levels\nLevel 4\n\nNormal\nCoins 9", ScreenStack.describe(6));
		// SOFT_RIGHT then SOFT_LEFT backs out of the reset, so the total of 9 stays. Two
		// SOFT_RIGHTs confirm it, and both best and total drop to 0.
		ProgramB.keys(ProgramB.SOFT_RIGHT, ProgramB.SOFT_LEFT);
		assertEquals(8, ScreenStack.getCurrentId());
		assertEquals(9, Engine.total);
		ProgramB.keys(ProgramB.SOFT_RIGHT, ProgramB.SOFT_RIGHT);
		assertEquals(8, ScreenStack.getCurrentId());
		assertEquals(0, Engine.best);
		assertEquals(0, Engine.total);
		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertEquals(0, ScreenStack.getCurrentId());

		ProgramB.keys(ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE);
		// Help pages have ids 18 to 27. Each is opened with FIRE and left with SOFT_LEFT, and DOWN
		// then moves the focus to the next entry.
		for (int page = 18; page <= 27; page++)
		{
			ProgramB.keys(ProgramB.FIRE);
			assertEquals(page, ScreenStack.getCurrentId());
			ProgramB.keys(ProgramB.SOFT_LEFT, ProgramB.DOWN);
		}

		ProgramB.open(0, 14);
		ProgramB.keys(ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> HG.state == 8);
		assertFalse(ScreenStack.isActive());
	}
}
