import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Plays the frames of one numbered image once, one frame per draw. */
public final class Animation
{
	private int id;
	private int pos;

	public static final Animation create(int id)
	{
		if (GameUtil.image(id) == null)
		{
			return null;
		}
		Animation a = new Animation();
		a.id = id;
		return a;
	}

	public final int frameCount()
	{
		return GameUtil.frameCountOf(id, 1);
	}

	/** Draws frame index, or with index -1 the next frame; anchor -1 centres it on (x, y). */
	public final void draw(Graphics g, int x, int y, int anchor, int index)
	{
		if (index < 0)
		{
			index = pos++;
		}
		Image img = GameUtil.image(id);
		int w = GameUtil.spriteWidth(id);
		g.drawRegion(img, index % frameCount() * w, 0, w, img.getHeight(), 0, x, y, anchor < 0 ? Graphics.HCENTER | Graphics.VCENTER : anchor);
	}

	public final boolean isDone()
	{
		return pos >= frameCount();
	}
}
