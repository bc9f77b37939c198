/*
 * The first test opens every screen definition over screen 0 and paints it, checking that each
 * builds with its own id. It then checks that focus on the main menu skips the hidden meter row
 * and that help scrolls as its focus moves down. Key 0 chooses an item, and going back pops
 * screens while keeping the menu's focus. The second test scrolls a text page and reads the about
 * text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Every screen builds; focus moves and scrolls; back pops and keeps the focus. */
public class MenuScreensTest
{
	@Test
	public void screensBuildFocusScrollsAndBackKeepsFocus() throws Exception
	{
		ProgramB.start();
		ProgramB.keys(ProgramB.FIRE);
		// The screens get a player while they are opened; it is cleared after, so the main menu
		// holds no game and shows no meter.
		ProgramB.between(() -> GameWorld.player = new Vehicle());
		for (int id = 0; id < ScreenStack.definitions.length; id++)
		{
			ProgramB.open(0, id);
			// Painting makes each screen lay itself out, not only be pushed.
			ProgramB.paintAt(0, 0);
			assertEquals(id, ProgramB.top().id);
		}
		ProgramB.between(() -> GameWorld.player = null);

		// The hidden meter (row 2) is skipped; help is row 5.
		ProgramB.open(0);
		assertEquals(1, ProgramB.top().state);
		ProgramB.keys(ProgramB.DOWN, ProgramB.DOWN, ProgramB.DOWN);
		assertEquals(5, ProgramB.top().state);
		ProgramB.keys(ProgramB.FIRE);
		assertEquals(17, ScreenStack.getCurrentId());
		int panelY = ProgramB.top().panelY;
		for (int i = 0; i < 9; i++) ProgramB.keys(ProgramB.DOWN);
		assertEquals(11, ProgramB.top().state);
		ProgramB.paintAt(0, 0);
		// Painting after the focus moves scrolls the panel up, so panelY falls.
		assertTrue(ProgramB.top().panelY < panelY);
		ProgramB.keys('0');
		assertEquals("0 chooses in the menus", 27, ScreenStack.getCurrentId());

		// The first left soft key pops screen 27 and the second pops screen 17; the menu keeps row
		// 5 focused.
		ProgramB.keys(ProgramB.SOFT_LEFT, ProgramB.SOFT_LEFT);
		assertEquals(0, ScreenStack.getCurrentId());
		assertEquals(5, ProgramB.top().state);
	}

	@Test
	public void textPagesScrollAndTheAboutTextHasTheVersion() throws Exception
	{
		ProgramB.start();
		// Screen 19 is pushed on top of 0 and 17 and is the page that scrolls.
		ProgramB.open(0, 17, 19);
		ProgramB.paintAt(0, 0);
		int panelY = ProgramB.top().panelY;
		ProgramB.keys(ProgramB.DOWN);
		ProgramB.paintAt(0, 0);
		assertTrue(ProgramB.top().panelY < panelY);
		assertTrue(ScreenStack.describe(1).startsWith("Version\n1.0.0\n"));
	}
}
