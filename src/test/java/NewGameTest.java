import static org.junit.Assert.*;

import org.junit.Test;

/** The new-game paths load a game with the right mode and level. */
public class NewGameTest
{
	/** Runs keys on screens ids and waits for the game they start to load. */
	private static void load(int[] ids, int... keys) throws Exception
	{
		ProgramB.open(ids);
		ProgramB.between(() -> HG.canvas.done = 0);
		ProgramB.keys(keys);
		ProgramB.until(() -> HG.canvas.done == 7 && HG.state == 7);
		assertFalse(ScreenStack.isActive());
	}

	@Test
	public void newGamePathsReachTheirLevels() throws Exception
	{
		ProgramB.start();
		// Without sound the level select stays hidden: down from the last item wraps to the first.
		ProgramB.keys(ProgramB.DOWN, ProgramB.FIRE);
		ProgramB.open(0, 1);
		ProgramB.keys(ProgramB.DOWN, ProgramB.DOWN);
		assertEquals(2, ProgramB.top().state);

		load(new int[] {0, 1}, ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		assertEquals(1, GameWorld.mode);
		assertEquals(0, HG.nextLevel);
		// The difficulty screen follows the HUD's slide; the trial check overrides the choice.
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 32);
		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertEquals("the menus that started the game are gone", 32, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.DOWN, ProgramB.FIRE);
		assertFalse(ScreenStack.isActive());
		assertEquals(0L, GameWorld.unlockMask);
		assertEquals(10, GameWorld.lives);

		load(new int[] {0, 1}, ProgramB.FIRE, ProgramB.SOFT_LEFT);
		assertEquals(1, HG.nextLevel);

		load(new int[] {0, 1}, ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(2, GameWorld.mode);
		assertEquals(16, HG.nextLevel);

		ProgramB.between(() -> HG.setFlag(2, 1));
		load(new int[] {0, 1}, ProgramB.FIRE, ProgramB.FIRE);
		assertEquals(1, GameWorld.mode);
		assertFalse(HG.pendingReset);

		ProgramB.between(() -> HG.setFlag(1, 1));
		load(new int[] {0, 1}, ProgramB.UP, ProgramB.FIRE, ProgramB.DOWN, ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(3, HG.nextLevel);
	}
}
