/*
 * Covers three ends of play. Emptying the actors of level 0 moves on to level 1 with the same
 * player and three new actors. With nextLevel set to 15, emptying them again returns to screen 0,
 * drops the background and raises best to 2. In a new game, low fuel burned by holding up opens
 * screen 12 and pauses play.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The ends of a level: cleared leads to the next, the last back to the menu; no fuel asks to quit. */
public class LevelEndTest
{
	@Test
	public void clearedLevelsLeadOnAndEmptyFuelStops() throws Exception
	{
		ProgramB.play();
		Vehicle player = GameWorld.player;
		// An empty actor list ends the level; the wait then looks for the next level's three
		// actors.
		ProgramB.between(() -> GameWorld.actors.removeAllElements());
		ProgramB.until(() -> HG.nextLevel == 1 && HG.canvas.done == 7 && GameWorld.actors.size() == 3);
		assertSame("the next level keeps the player", player, GameWorld.player);
		assertEquals(1, player.level);
		assertEquals(1, Engine.level);

		ProgramB.until(() -> Hud.originY == 0);
		ProgramB.between(() -> {
			// This nextLevel makes the cleared level count as the last, as the assertions that
			// follow expect.
			HG.nextLevel = 15;
			GameWorld.actors.removeAllElements();
		});
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 0);
		assertNull(GameWorld.background);
		assertEquals("the last level counts into the statistics", 2, Engine.best);

		ProgramB.open(0, 1);
		ProgramB.keys(ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 32);
		ProgramB.keys(ProgramB.FIRE);
		// fuel is private, so it is set by reflection, inside a locked step so no frame runs
		// halfway through the change.
		Field fuel = Vehicle.class.getDeclaredField("fuel");
		fuel.setAccessible(true);
		ProgramB.between(() -> {
			try
			{
				fuel.setInt(GameWorld.player, 300);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		});
		// Holding up burns fuel until it runs out, which opens a screen; the key is released only
		// after that.
		HG.canvas.keyPressed(ProgramB.UP);
		ProgramB.until(() -> ScreenStack.isActive());
		HG.canvas.keyReleased(ProgramB.UP);
		assertEquals(12, ScreenStack.getCurrentId());
		assertEquals(0, GameWorld.player.getFuel());
		assertTrue(HG.paused);
	}
}
