import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu holds a game, and its meter resumes it; a new game replaces it and asks for its choice. */
public class HeldGameTest
{
	@Test
	public void meterResumesTheHeldGameUntilANewGameReplacesIt() throws Exception
	{
		ProgramB.play();
		Backdrop held = GameWorld.background;
		Object first = GameWorld.actors.elementAt(0);
		ProgramB.keys(ProgramB.SOFT_RIGHT);
		assertEquals(0, ScreenStack.getCurrentId());
		assertSame(held, HG.panel);
		assertTrue(HG.panel.ready);
		int timer = Engine.timer;
		ProgramB.keys(ProgramB.DOWN);
		assertTrue(ProgramB.top().getFocused() instanceof PowerMeter);
		assertEquals(timer, Engine.timer);

		ProgramB.keys(ProgramB.FIRE);
		assertFalse(ScreenStack.isActive());
		assertFalse(HG.panel.ready);
		assertSame(first, GameWorld.actors.elementAt(0));
		ProgramB.frames(2);
		assertTrue(Engine.timer > timer);

		// Held again, then replaced by a new game with a fresh player; once that ends, no meter is left.
		Vehicle player = GameWorld.player;
		ProgramB.between(() -> {
			player.hp = 40;
			player.level = 3;
			GameWorld.lives = 9;
		});
		ProgramB.keys(ProgramB.SOFT_RIGHT, ProgramB.FIRE, ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> GameWorld.player != player && ScreenStack.isActive());
		assertEquals("the new game asks for its choice", 32, ScreenStack.getCurrentId());
		assertEquals(GameWorld.player.maxHp, GameWorld.player.hp);
		assertEquals(0, GameWorld.player.level);
		ProgramB.keys(ProgramB.FIRE);
		ProgramB.until(() -> !ScreenStack.isActive() && Hud.originY == 0);
		assertEquals(10, GameWorld.lives);

		ProgramB.keys(ProgramB.SOFT_LEFT, ProgramB.DOWN, ProgramB.DOWN, ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(16, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.SOFT_RIGHT, ProgramB.DOWN);
		assertEquals(0, ScreenStack.getCurrentId());
		assertEquals("no meter: down goes from New game to Statistics", 3, ProgramB.top().state);
	}
}
