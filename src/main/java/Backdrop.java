import javax.microedition.lcdui.Graphics;

/**
 * The field behind the player: the actors with their icons and the sparks, in a low and a front
 * pass. While the main menu holds a game, HG.panel is its backdrop, ready, with sheet naming it.
 */
public final class Backdrop
{
	public boolean ready;
	public String sheet;

	public final void render(Graphics g)
	{
		for (int i = 0; i < GameWorld.actors.size(); i++)
		{
			Actor a = (Actor)GameWorld.actors.elementAt(i);
			a.icons[0].draw(g, HG.frame, true);
			a.icons[1].draw(g, HG.frame, true);
			a.draw(g);
		}
		for (int i = 0; i < GameWorld.sparks.size(); i++)
		{
			((Spark)GameWorld.sparks.elementAt(i)).draw(g);
		}
	}

	public final void renderFront(Graphics g)
	{
		for (int i = 0; i < GameWorld.actors.size(); i++)
		{
			Actor a = (Actor)GameWorld.actors.elementAt(i);
			a.icons[0].draw(g, HG.frame, false);
			a.icons[1].draw(g, HG.frame, false);
		}
	}

	/** Holds the game for the main menu. */
	public final void hold()
	{
		sheet = Strings.get(119) + " " + (HG.nextLevel + 1);
		ready = true;
	}

	/** Back into play: no longer held. */
	public final void refresh()
	{
		ready = false;
	}
}
