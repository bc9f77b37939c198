/*
 * Loads numbered images, sprite tables, a colour table and sounds for the rest of the game. load
 * must run once before anything else here is used: it fills the frame, anchor and colour tables
 * from text resources and creates the image cache, which image then fills lazily on first request.
 * The sprite helpers slice each image into equal-width frames laid side by side, using the frame
 * count from the table. The colour lookups default to 0 for unknown ids. Sound playback keeps a
 * single player, so starting a sound closes the previous one.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Numbered images (/b/ID.png, frames side by side; /b/sprites.txt gives "id frames anchor" where
 * not one frame drawn from the top left), the colour table (/b/colors.txt) and the sounds.
 */
public final class GameUtil
{
	/** Loaded images by id; null until load. */
	public static Hashtable resources;
	public static int screenWidth;
	public static int screenHeight;

	private static Hashtable frames;
	private static Hashtable anchors;
	private static Hashtable colors;
	private static Player sound;

	public static final void load(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		frames = new Hashtable();
		anchors = new Hashtable();
		colors = new Hashtable();
		// Each sprite line may carry a third value, the anchor, which goes into anchors; a colour
		// line carries only the value.
		readTable("/b/sprites.txt", frames, anchors);
		readTable("/b/colors.txt", colors, null);
		// A non-null resources is the sign that loading has happened; HG.step and HG.paint both
		// test it.
		resources = new Hashtable();
	}

	/** Reads "id value [value2]" lines, numbers in decimal or 0x hex. */
	private static void readTable(String name, Hashtable first, Hashtable second)
	{
		String all = readText(name);
		int start = 0;
		// Lines are split on '\n' only. The trim removes a trailing '\r'. Lines without a space,
		// such as blank ones, are skipped.
		while (start < all.length())
		{
			int end = all.indexOf('\n', start);
			if (end < 0) end = all.length();
			String line = all.substring(start, end).trim();
			start = end + 1;
			int a = line.indexOf(' ');
			if (a < 0) continue;
			// For "210 8 3", a is 3 and b is 5, so 210 maps to 8 in first and to 3 in second. For
			// "42 0xff0000", b is -1 and only first gets a value.
			int b = line.indexOf(' ', a + 1);
			Integer id = Integer.valueOf(line.substring(0, a));
			first.put(id, new Integer(number(line.substring(a + 1, b < 0 ? line.length() : b))));
			if (b > 0) second.put(id, new Integer(number(line.substring(b + 1))));
		}
	}

	private static int number(String s)
	{
		return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	public static final String readText(String name)
	{
		try
		{
			InputStream in = GameUtil.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			for (int n; (n = in.read(buf)) > 0; )
			{
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			// Any failure, including a missing resource, gives an empty text, so readTable then
			// reads no entries.
			return "";
		}
	}

	private static int get(Hashtable table, int id, int otherwise)
	{
		Integer v = (Integer)table.get(new Integer(id));
		return v == null ? otherwise : v.intValue();
	}

	public static final Image image(int id)
	{
		Integer key = new Integer(id);
		Image img = (Image)resources.get(key);
		// A negative id is never loaded. A load that fails is not cached, so a missing image is
		// retried on every call and keeps returning null.
		if (img == null && id >= 0)
		{
			try
			{
				img = Image.createImage("/b/" + id + ".png");
				resources.put(key, img);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return img;
	}

	public static final int frameCountOf(int id, int rows)
	{
		// Ids absent from sprites.txt count as one frame.
		return get(frames, id, 1) / rows;
	}

	public static final int spriteWidth(int id)
	{
		Image img = image(id);
		// A frame is the image width divided by the frame count. For example, a 160-pixel image
		// with 8 frames gives 20 pixels per frame.
		return img == null ? 0 : img.getWidth() / get(frames, id, 1);
	}

	public static final int spriteHeight(int id)
	{
		Image img = image(id);
		return img == null ? 0 : img.getHeight();
	}

	public static final void drawSprite(Graphics g, int x, int y, int id)
	{
		drawSprite(g, x, y, id, 0);
	}

	public static final void drawSprite(Graphics g, int x, int y, int id, int frame)
	{
		Image img = image(id);
		if (img == null)
		{
			return;
		}
		int w = spriteWidth(id);
		// The frame number wraps, so Actor can pass heading / 45 (0 to 7) without a range check.
		frame %= get(frames, id, 1);
		// Without an anchor entry, the frame's top-left corner is placed at (x, y).
		g.drawRegion(img, frame * w, 0, w, img.getHeight(), 0, x, y, get(anchors, id, Graphics.TOP | Graphics.LEFT));
	}

	public static final int lookup(int id)
	{
		return get(colors, id, 0);
	}

	public static final int color(int id)
	{
		return lookup(id);
	}

	/** Plays sound id (/b/sID.wav) while the sound option is on. */
	public static final void queueSound(int id, int loops)
	{
		if (!HG.soundOn)
		{
			return;
		}
		try
		{
			// Only one sound plays at a time; a new cue cuts off the one before it.
			if (sound != null) sound.close();
			sound = Manager.createPlayer(GameUtil.class.getResourceAsStream("/b/s" + id + ".wav"), "audio/x-wav");
			sound.setLoopCount(loops);
			sound.start();
		}
		catch (Throwable e)
		{
			// A sound that cannot be created or started is dropped silently and play goes on.
			sound = null;
		}
	}
}
