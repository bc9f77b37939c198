/*
 * Puts one actor alone in the world and checks, by pixel colour, which of its icons the
 * background's back pass draws and which the front pass draws. It then times the actor's charge
 * icon. Its timer falls 50 per frame, and damage adds 300 to it. Once the charge fires, the icon
 * is not ready and the actor's effect cools down, until the icon is pending again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** An actor's icons draw in their pass, loop, and count down to its shot. */
public class IconsTest
{
	/**
	 * Renders the chosen pass inside one locked step and reads the colour at dx, dy from the
	 * actor's place; the mask drops alpha.
	 */
	private static int pixel(boolean front, Actor a, int dx, int dy)
	{
		Image img = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		Graphics g = img.getGraphics();
		int[] rgb = new int[1];
		ProgramB.between(() -> {
			for (int i = 0; i < 3; i++)
			{
				if (front) GameWorld.background.renderFront(g);
				else GameWorld.background.render(g);
			}
			img.getRGB(rgb, 0, 1, a.x + dx, a.y + dy, 1, 1);
		});
		return rgb[0] & 0xffffff;
	}

	@Test
	public void iconsDrawInTheirPassAndCountDownToTheShot() throws Exception
	{
		ProgramB.play();
		Actor a = new Actor(1, 40, 60, 0);
		AnimatedIcon charge = a.icons[1];
		ProgramB.between(() -> {
			GameWorld.actors.removeAllElements();
			GameWorld.actors.addElement(a);
			a.hp = 1000000;
		});
		// The same point 9 px left of the actor gives different colours in the two passes, so each
		// icon is drawn only in its own pass.
		assertEquals(0x604020, pixel(false, a, -9, 0));
		assertEquals(0xffffff, pixel(true, a, -9, 0));
		assertEquals(0xffd040, pixel(true, a, 0, -8));

		assertTrue(charge.isPending());
		int[] t = new int[4];
		// The frame count and the timer are read in one locked step so the pair matches.
		ProgramB.between(() -> { t[0] = HG.frame; t[1] = charge.timer; });
		ProgramB.frames(2);
		ProgramB.between(() -> {
			t[2] = HG.frame;
			t[3] = charge.timer;
			a.damage(0);
		});
		// E.g. a timer of 1000 at frame 10, read again at frame 12, must be 1000 - 50 * 2 = 900.
		assertEquals(t[1] - 50 * (t[2] - t[0]), t[3]);
		// damage(0) still adds 300 to the timer.
		assertEquals(t[3] + 300, charge.timer);

		ProgramB.until(() -> !charge.isPending());
		assertFalse(charge.isReady());
		assertTrue(a.effect.cooldown > 0);
		ProgramB.until(charge::isPending);
		// After pending again, the timer restarts within 100 of its full delay.
		assertTrue(charge.timer > charge.getDelay() - 100);
	}
}
