import javax.microedition.lcdui.Graphics;

/**
 * A shot or a burst. Types under 10 fly along their angle and hit the first actor they reach;
 * the others stay and hit every actor near them when their life ends. Sparks with no owner
 * only show.
 */
public final class Spark
{
	public int x;
	public int y;
	public int size;
	public int type;
	public int angle;
	public int speed;
	public Actor owner;
	/** Milliseconds left. */
	public int life = 600;

	public static final Spark spawn(int x, int y, int size, int type, int angle, int speed, Actor owner)
	{
		Spark s = new Spark();
		s.x = x;
		s.y = y;
		s.size = size;
		s.type = type;
		s.angle = angle;
		s.speed = speed + (type < 10 ? 6 : 0);
		s.owner = owner;
		GameWorld.sparks.addElement(s);
		return s;
	}

	/** Moves one frame; false once the spark has ended. */
	public final boolean update()
	{
		int[] step = Engine.rotate(0, -speed, angle);
		x += step[0];
		y += step[1];
		life -= HG.FRAME_MS;
		if (speed > 0)
		{
			return !(owner != null && GameWorld.hit(x, y, 8, owner, false)) && life > 0 && GameWorld.inside(x, y);
		}
		if (life > 0)
		{
			return true;
		}
		if (owner != null)
		{
			GameWorld.hit(x, y, 14, owner, true);
		}
		return false;
	}

	public final void draw(Graphics g)
	{
		int r = 1 + size % 4;
		g.setColor(GameUtil.lookup(type == 19 ? 41 : 40));
		g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
	}
}
