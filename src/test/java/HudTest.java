import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The HUD slides in and out and follows the player. */
public class HudTest
{
	/** The colour near the top of the health bar at hp. */
	private static int healthPixel(int hp)
	{
		Image img = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		Graphics g = img.getGraphics();
		ProgramB.between(() -> {
			GameWorld.player.hp = hp;
			Hud.render(g);
		});
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, 55, GameUtil.screenHeight - Hud.maxY + 35, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void hudSlidesAndFollowsThePlayer() throws Exception
	{
		ProgramB.start();
		ProgramB.keys(ProgramB.FIRE, ProgramB.FIRE, ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> HG.state == 7 && HG.canvas.done == 7);
		assertTrue(Hud.originY > 0);
		// Event 10 reaches the canvas when the panels rest: it opens the difficulty screen.
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 32);
		assertEquals(0, Hud.originY);
		assertEquals(0, Hud.pitchY);
		ProgramB.keys(ProgramB.FIRE);
		Vehicle player = GameWorld.player;
		Actor far = (Actor)GameWorld.actors.elementAt(0);
		ProgramB.until(() -> far.pinged > 0);

		HG.canvas.keyPressed(ProgramB.RIGHT);
		HG.canvas.keyPressed(ProgramB.UP);
		ProgramB.until(() -> ProgramB.hud("weaponOffY") == 0);
		HG.canvas.keyReleased(ProgramB.RIGHT);
		HG.canvas.keyReleased(ProgramB.UP);
		ProgramB.frames(2);
		assertEquals(player.heading, ProgramB.hud("needleAngle"));
		assertTrue(player.getFuel() < 100);
		ProgramB.until(() -> ProgramB.hud("weaponOffY") < -40);
		ProgramB.until(() -> ProgramB.hud("targetOffX") == 0);
		assertEquals(GameWorld.target.type, ProgramB.hud("targetSymbol"));

		// With every actor out of range the target panel leaves and the icon panel comes.
		ProgramB.until(() -> {
			ProgramB.between(() -> {
				player.place(88, 132);
				for (int i = 0; i < GameWorld.actors.size(); i++) ((Actor)GameWorld.actors.elementAt(i)).place(20 + 130 * i, 22);
			});
			return ProgramB.hud("iconOffX") == 0;
		});
		assertEquals(player.getIcon(), ProgramB.hud("iconSprite"));

		assertEquals(0xc03030, healthPixel(100));
		assertNotEquals(0xc03030, healthPixel(20));
		ProgramB.frames(2);
		assertEquals(1 << 5, ProgramB.hud("flags") & 1 << 5);
		ProgramB.between(() -> player.hp = 100);

		ProgramB.keys(ProgramB.SOFT_LEFT, ProgramB.DOWN, ProgramB.FIRE, ProgramB.SOFT_RIGHT);
		ProgramB.until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 28);
		assertEquals(Hud.maxY, Hud.originY);
		assertEquals(-2 * Hud.barHeight, Hud.pitchY);
	}
}
