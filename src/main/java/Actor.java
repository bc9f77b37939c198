import javax.microedition.lcdui.Graphics;

/**
 * Something on the field: an actor of the level, which turns to the player and shoots when its
 * charge icon runs out, or (as Vehicle) the player. Positions are kept in sixteenths of a pixel
 * too, so slow moves add up.
 */
public class Actor
{
	/** Image of actor type 0; the others follow. Eight frames, one per 45 degrees of heading. */
	public static final int SPRITE = 210;
	private static final EffectConfig GUN = new EffectConfig(new int[] {0, 0, -8, 1, 0, 0, 0, -1, 900, 2, 360});

	public int type;
	public int x;
	public int y;
	private int fx;
	private int fy;
	public int heading;
	public int size = 2;
	public int hp = 30;
	public int maxHp = 30;
	/** The radar ring (0 to 25) the actor sits on, from its distance to the player. */
	public int pingRadius = -1;
	public SkillEffect effect;
	/** A ring drawn under the actor, and the charge that counts down to its shot. */
	public AnimatedIcon[] icons;
	int pinged;

	protected Actor()
	{
	}

	/** Actor n of a level, of the given type. */
	public Actor(int type, int x, int y, int n)
	{
		this.type = type;
		place(x, y);
		heading = 180;
		effect = new SkillEffect(this, GUN);
		IconSpec charge = new IconSpec(240, false, 2, 0, 2, 1500 + 700 * n);
		charge.entries.addElement(effect);
		icons = new AnimatedIcon[] {new AnimatedIcon(this, new IconSpec(241, true, 2, 2, 0, 0)), new AnimatedIcon(this, charge)};
	}

	public final void place(int x, int y)
	{
		this.x = x;
		this.y = y;
		fx = x << 4;
		fy = y << 4;
	}

	/** Moves along the heading by step sixteenths of a pixel, staying on the field. */
	public final void move(int step)
	{
		int[] d = Engine.rotate(0, -step, heading);
		fx = Math.max(8 << 4, Math.min(GameUtil.screenWidth - 8 << 4, fx + d[0]));
		fy = Math.max(20 << 4, Math.min(GameWorld.bottom() - 8 << 4, fy + d[1]));
		x = fx >> 4;
		y = fy >> 4;
	}

	public void update()
	{
		Vehicle p = GameWorld.player;
		int turn = Engine.wrap(Engine.angleTo(0, -1, p.x - x, p.y - y) - heading + 180, 0, 360) - 180;
		heading = Engine.wrap(heading + Math.max(-4, Math.min(4, turn)), 0, 360);
		int d = distance();
		AnimatedIcon charge = icons[1];
		if (charge.isReady() && d > 40)
		{
			move(12);
		}
		if (charge.tick(HG.FRAME_MS))
		{
			if (effect.aimAt(p.x, p.y)) effect.fire();
		}
		else if (!charge.isReady() && effect.cooldown <= 0)
		{
			charge.reset();
		}
		effect.tickCooldown();
		pingRadius = d * 25 / p.radarRange;
		if (pinged > 0) pinged--;
	}

	public final int distance()
	{
		Engine.vectorBuf[0] = GameWorld.player.x - x;
		Engine.vectorBuf[1] = GameWorld.player.y - y;
		return Engine.length(Engine.vectorBuf);
	}

	/** A hit also puts the shot off. */
	public void damage(int n)
	{
		hp -= n;
		icons[1].addTime(300);
	}

	public final int getY()
	{
		return y;
	}

	public final int frameFor(int n)
	{
		return size + n;
	}

	/** Mount point a, along the body's axis, in sixteenths of a pixel. */
	public final int pointX(int a)
	{
		return 0;
	}

	public final int pointY(int a)
	{
		return -(size + a) * 4 << 4;
	}

	public final void ping()
	{
		pinged = 6;
	}

	public final void drawOnRadar(Graphics g, int rx, int ry)
	{
		if (pingRadius > 25)
		{
			return;
		}
		Vehicle p = GameWorld.player;
		g.setColor(GameUtil.lookup(pinged > 0 ? 42 : 43));
		g.fillRect(rx + (x - p.x) * 25 / p.radarRange - 1, ry + (y - p.y) * 25 / p.radarRange - 1, 3, 3);
	}

	public void draw(Graphics g)
	{
		GameUtil.drawSprite(g, x, y, SPRITE + type, heading / 45);
	}
}
