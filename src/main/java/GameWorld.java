import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The game being played: the player, the other actors of the level, the sparks, and the frames menus draw. */
public final class GameWorld
{
	/** 1 the levels one after another, 2 the endless level. */
	public static int mode;
	public static Vehicle player;
	/** The actor the player aims at, null for none. */
	public static Actor target;
	public static Vector actors = new Vector();
	public static Vector sparks = new Vector();
	public static Backdrop background;
	/** Set by the difficulty screen; below 0 until it has been shown for this game. */
	public static long unlockMask = -1L;
	/** Continues left after the player's end. */
	public static int lives = 3;
	/** Set for the next level and a continue: the next load keeps the player; a new game gets a fresh one. */
	public static boolean keepPlayer;

	public static final void clearWorld()
	{
		actors.removeAllElements();
		sparks.removeAllElements();
		background = null;
		HG.panel = null;
	}

	/** Places the player and the actors of level n. */
	public static final void load(int n)
	{
		actors.removeAllElements();
		sparks.removeAllElements();
		target = null;
		HG.panel = null;
		if (player == null || !keepPlayer)
		{
			player = new Vehicle();
			unlockMask = -1L;
		}
		keepPlayer = false;
		player.start(GameUtil.screenWidth >> 1, bottom() - 20);
		background = new Backdrop();
		int count = 2 + n % 3;
		for (int i = 0; i < count; i++)
		{
			actors.addElement(new Actor((n + i) & 3, 20 + i * (GameUtil.screenWidth - 40) / (count - 1), 50 + (i & 1) * 20, i));
		}
	}

	/** The lowest y of the world, above the bottom panel. */
	public static final int bottom()
	{
		return GameUtil.screenHeight - Hud.maxY;
	}

	public static final boolean inside(int x, int y)
	{
		return x >= 0 && y >= 0 && x < GameUtil.screenWidth && y < bottom();
	}

	/** Damages the player or actors within r of (x, y) other than owner: all of them, or the first. */
	public static final boolean hit(int x, int y, int r, Actor owner, boolean all)
	{
		boolean any = false;
		for (int i = -1; i < actors.size(); i++)
		{
			Actor a = i < 0 ? player : (Actor)actors.elementAt(i);
			if (a != owner && a.hp > 0 && Math.abs(a.x - x) <= r && Math.abs(a.y - y) <= r)
			{
				a.damage(10);
				any = true;
				if (!all) break;
			}
		}
		return any;
	}

	/** One frame of play. The actors wait while the HUD's panels slide; the player's end leads to state 14. */
	public static final void update()
	{
		Hud.update();
		for (int i = sparks.size(); --i >= 0; )
		{
			if (!((Spark)sparks.elementAt(i)).update())
			{
				sparks.removeElementAt(i);
			}
		}
		if (Hud.originY != 0 || HG.state == 14)
		{
			return;
		}
		if (player.hp <= 0)
		{
			HG.setNext(14);
			return;
		}
		Engine.timer++;
		player.update();
		Actor nearest = null;
		int near = 90;
		boolean charging = false;
		for (int i = actors.size(); --i >= 0; )
		{
			Actor a = (Actor)actors.elementAt(i);
			a.update();
			if (a.hp <= 0)
			{
				actors.removeElementAt(i);
				player.coins++;
				Engine.addScore(1);
				continue;
			}
			int d = a.distance();
			if (d < near)
			{
				near = d;
				nearest = a;
			}
			charging |= a.icons[1].isPending();
		}
		if (nearest != null && nearest != target)
		{
			Hud.playCue();
		}
		target = nearest;
		Hud.setFlag(1, player.getFuel() < 25);
		Hud.setFlag(2, charging);
		Hud.setFlag(5, player.getHealth() < 30);

		if (actors.size() == 0)
		{
			player.level++;
			Engine.setLevel(player.level);
			if (mode == 1 && HG.nextLevel >= 15)
			{
				Engine.commit();
				ScreenStack.navigate(24);
				return;
			}
			if (mode == 1) HG.nextLevel++;
			keepPlayer = true;
			HG.setNext(13);
		}
		else if (player.getFuel() <= 0)
		{
			HG.paused = true;
			ScreenStack.push(12);
			ScreenStack.activate();
		}
	}

	/** A box: filled in the focus colour for style 1, outlined for 0. */
	public static final void drawBox(Graphics g, Bounds b, int y, int style)
	{
		if (style == 1)
		{
			g.setColor(GameUtil.lookup(31));
			g.fillRect(b.x, y, b.width, b.height);
		}
		g.setColor(GameUtil.lookup(36));
		g.drawRect(b.x, y, b.width - 1, b.height - 1);
	}

	/** A frame: style 3 a filled panel, style 2 the outline of a chosen cell. */
	public static final void drawFrame(Graphics g, int x, int y, int w, int h, int style)
	{
		if (style == 3)
		{
			g.setColor(GameUtil.lookup(35));
			g.fillRect(x, y, w, h);
			g.setColor(GameUtil.lookup(36));
		}
		else
		{
			g.setColor(GameUtil.lookup(39));
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
		}
		g.drawRect(x, y, w - 1, h - 1);
	}
}
