import javax.microedition.lcdui.Graphics;

/**
 * A line of text in one of Strings' fonts, drawn in one colour over an outline of another. Text
 * wider than width runs sideways while focused.
 */
public final class Sprite
{
	private String text;
	private int font;
	private int width;
	private int run;

	public Sprite(String text, int x, int y, int font, int width, int height)
	{
		this.text = text;
		this.font = font;
		this.width = width;
	}

	public final void draw(Graphics g, int x, int y, int color, int outline, boolean focused)
	{
		g.setFont(Strings.font(font));
		int extra = g.getFont().stringWidth(text) - width;
		if (focused && extra > 0)
		{
			run = (run + 1) % extra;
		}
		x -= run;
		g.setColor(outline);
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void reset()
	{
		run = 0;
	}
}
