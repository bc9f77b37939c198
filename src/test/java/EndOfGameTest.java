/*
 * Plays the first level and ends it twice through the pause menu. The first end takes a continue,
 * which keeps the same player object at full hp and leaves 9 lives. The second end goes back to
 * screen 0 with the world emptied and the totals counted. It then starts the endless game from
 * screen 1, sets level 3 and 5 coins, and ends it to check the results text and best.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Quitting, the player's end, a continue, and ending to the menu with the statistics kept. */
public class EndOfGameTest
{
	/**
	 * Must be called during play. It opens the pause menu and picks its second item to reach
	 * screen 13, then confirms with the right soft key. It waits for screen 28 with the player
	 * dead, then moves on to screen 30.
	 */
	private static void quit() throws Exception
	{
		ProgramB.keys(ProgramB.SOFT_LEFT, ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(13, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 28);
		assertTrue(GameWorld.player.dead);
		ProgramB.keys(ProgramB.RIGHT, ProgramB.SOFT_LEFT);
		assertEquals(30, ScreenStack.getCurrentId());
	}

	@Test
	public void endsContinueAndReturnToTheMenu() throws Exception
	{
		ProgramB.play();
		Vehicle player = GameWorld.player;
		quit();
		ProgramB.keys(ProgramB.FIRE);
		ProgramB.until(() -> !ScreenStack.isActive() && Hud.originY == 0);
		// One fewer than the 10 lives a fresh game starts with.
		assertEquals(9, GameWorld.lives);
		assertSame("a continue keeps the player", player, GameWorld.player);
		assertFalse(player.dead);
		assertEquals(player.maxHp, player.hp);

		quit();
		// On screen 30 the third item, then the right soft key, ends the game to the menu instead
		// of continuing.
		ProgramB.keys(ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		assertEquals(0, ScreenStack.getCurrentId());
		assertEquals(1, player.deaths);
		assertEquals(2, Engine.total);
		assertNull(GameWorld.player);
		assertNull(GameWorld.background);

		// The endless game ends on its results, then the menu; its run counts into best.
		ProgramB.open(0, 1);
		// The second item of screen 1 starts the endless mode.
		ProgramB.keys(ProgramB.DOWN, ProgramB.FIRE);
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 32);
		ProgramB.keys(ProgramB.FIRE);
		ProgramB.until(() -> !ScreenStack.isActive() && Hud.originY == 0);
		ProgramB.between(() -> {
			// Set between frames, so the game's end reads these values as they were written.
			GameWorld.player.level = 3;
			GameWorld.player.coins = 5;
			Engine.setLevel(3);
		});
		ProgramB.keys(ProgramB.SOFT_LEFT, ProgramB.DOWN, ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 9);
		assertEquals("Level 3\nCoins 5", ScreenStack.describe(7));
		ProgramB.keys(ProgramB.SOFT_RIGHT);
		assertEquals(0, ScreenStack.getCurrentId());
		assertEquals(3, Engine.best);
	}
}
