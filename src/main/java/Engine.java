import java.util.Random;

import javax.microedition.rms.RecordStore;

/** Statistics kept in a record store, the trial check, and the game's integer maths. */
public final class Engine
{
	/** Best level reached and total score, as the statistics screen shows them. */
	public static int best;
	public static int total;
	/** The level reached in this run, counted into best by commit. */
	public static int level;
	/** Frames played since resetTimers. */
	public static int timer;
	public static int[] vectorBuf = new int[2];

	private static final String STATS = "bstats";
	private static final Random random = new Random();
	private static int[] sin;

	/** Trial check: unlocked only by a record that nothing in this program writes. */
	public static final boolean isLocked()
	{
		try
		{
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++)
			{
				if (names[i].equals("bunlock"))
				{
					RecordStore rs = RecordStore.openRecordStore("bunlock", false);
					int n = rs.getNumRecords();
					rs.closeRecordStore();
					return n == 0;
				}
			}
		}
		catch (Exception e)
		{
		}
		return true;
	}

	/** Reads the statistics. */
	public static final void read()
	{
		best = total = 0;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STATS, true);
			if (rs.getNumRecords() > 0)
			{
				byte[] b = rs.getRecord(1);
				best = b[0] & 0xff;
				total = (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/** Drops the saved statistics and reads them again, so they start from zero. */
	public static final void reload()
	{
		try
		{
			RecordStore.deleteRecordStore(STATS);
		}
		catch (Exception e)
		{
		}
		read();
	}

	/** Counts the run's level into best and saves the statistics. */
	public static final void commit()
	{
		if (level > best) best = level;
		byte[] b = new byte[] {(byte)best, (byte)(total >> 16), (byte)(total >> 8), (byte)total};
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STATS, true);
			if (rs.getNumRecords() > 0) rs.setRecord(1, b, 0, 4);
			else rs.addRecord(b, 0, 4);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	public static final void addScore(int points)
	{
		total += points;
		commit();
	}

	public static final void setLevel(int n)
	{
		level = n;
	}

	public static final void resetTimers()
	{
		timer = 0;
	}

	public static final int pack(int hi, int lo)
	{
		return hi << 16 | lo & 0xffff;
	}

	/** Mixes colour a into b by percent (0 gives a, 100 gives b). */
	public static final int blend(int a, int b, int percent)
	{
		int c = 0;
		for (int s = 0; s < 24; s += 8)
		{
			int x = a >> s & 0xff;
			c |= (x + ((b >> s & 0xff) - x) * percent / 100) << s;
		}
		return c;
	}

	/** sin of whole degrees times 1024. */
	private static int sin(int deg)
	{
		if (sin == null)
		{
			sin = new int[360];
			for (int i = 0; i < 360; i++) sin[i] = (int)Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
		}
		return sin[wrap(deg, 0, 360)];
	}

	/** Turns (x, y) clockwise on screen by deg degrees. */
	public static final int[] rotate(int x, int y, int deg)
	{
		int s = sin(deg), c = sin(deg + 90);
		return new int[] {(x * c - y * s) >> 10, (x * s + y * c) >> 10};
	}

	/** The clockwise angle from vector (ax, ay) to vector (bx, by), 0 to 359. */
	public static final int angleTo(int ax, int ay, int bx, int by)
	{
		return wrap(heading(bx, by) - heading(ax, ay), 0, 360);
	}

	/** The direction of (x, y), clockwise from straight up. */
	private static int heading(int x, int y)
	{
		int best = 0;
		long most = Long.MIN_VALUE;
		for (int d = 0; d < 360; d++)
		{
			long dot = (long)x * sin(d) - (long)y * sin(d + 90);
			if (dot > most)
			{
				most = dot;
				best = d;
			}
		}
		return best;
	}

	/** Wraps v into [lo, hi). */
	public static final int wrap(int v, int lo, int hi)
	{
		int span = hi - lo;
		return ((v - lo) % span + span) % span + lo;
	}

	public static final int length(int[] v)
	{
		return (int)Math.sqrt((double)v[0] * v[0] + (double)v[1] * v[1]);
	}

	/** A random number under 256 times n. */
	public static final int rand(int n)
	{
		return random.nextInt(256 * n);
	}

	public static final int randBetween(int lo, int hi)
	{
		return lo + random.nextInt(hi - lo + 1);
	}

	/** Mount points are kept in sixteenths of a pixel. */
	public static final int scaleOf(int v)
	{
		return v >> 4;
	}

	/** The image an actor of this type draws. */
	public static final int tileIndex(int type, int y)
	{
		return Actor.SPRITE + type;
	}

	/** The offset of cell (col, row) of a 4 by 4 grid over image tile, from its centre. */
	public static final int[] tilePos(int col, int row, int tile)
	{
		int w = GameUtil.spriteWidth(tile), h = GameUtil.spriteHeight(tile);
		return new int[] {col * w / 4 - w / 2, row * h / 4 - h / 2};
	}

	public static final int frameIndex(int anim, int count)
	{
		return anim % count;
	}
}
