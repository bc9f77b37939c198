import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 4 job 6: the main menu holds a game, and its meter resumes it. */
public class HeldGameTest
{
	@Test
	public void meterResumesTheHeldGame() throws Exception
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
	}
}
