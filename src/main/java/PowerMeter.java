/*
 * Menu widget that draws a boxed sprite from the shared panel sheet and, while focused, pulses its
 * text color between two looked-up colors. Selecting it hides the screen stack, calls
 * HG.setNext(11) and refreshes the panel.
 */
import javax.microedition.lcdui.Graphics;

public final class PowerMeter extends Widget
{
	public Sprite sprite;
	public int offset;
	public int step;

	public PowerMeter(Level owner, Bounds bounds, int[] data)
	{
		this.level = owner;
		this.bounds = bounds;
		this.offset = 0;
		this.step = 4;
		// A negative coordinate asks for automatic placement from measureWidth and measure.
		if (this.bounds.x < 0)
		{
			this.bounds.x = measureWidth();
		}
		if (this.bounds.y < 0)
		{
			this.bounds.y = measure();
		}
		// Without a ready panel the widget takes state 4 at the origin and keeps a null sprite, so
		// paint returns at once.
		if (HG.panel == null || !HG.panel.ready)
		{
			this.setState(4);
			this.bounds.x = this.bounds.y = 0;
		}
		else
		{
			int sx = this.bounds.x - 14;
			int sy = this.bounds.y - 11;
			this.sprite = new Sprite(HG.panel.sheet, sx, sy, 3, 1052, 1052);
			this.setState(1);
		}

		this.drawBounds = new Bounds();
		this.drawBounds.height = this.bounds.height;
		// The draw box is 5 wider and starts 5 higher than the bounds.
		this.drawBounds.width = this.bounds.width + 5;
		this.drawBounds.x = this.bounds.x;
		this.drawBounds.y = this.bounds.y - 5;

	}

	public final int measure()
	{
		return 3 + Strings.lineHeight(3) + 3 + 5;
	}

	public final void paint(Graphics g)
	{
		if (this.sprite == null)
		{
			return;
		}
		int boxY = this.drawBounds.y + level.panelY;
		this.level.clipToContent(g);
		boolean focused = this.level.getFocused() == this;
		GameWorld.drawBox(g, this.drawBounds, boxY, focused ? 1 : 0);

		int textX = this.drawBounds.x + 7;
		int textY = boxY + 3;
		if (focused)
		{
			int baseColor = GameUtil.lookup(38);
			int highlightColor = GameUtil.lookup(39);
			// The color uses the offset from the previous frame, since bounce runs after the
			// blend.
			int color = Engine.blend(baseColor, highlightColor, this.offset);
			this.bounce();
			this.sprite.draw(g, textX, textY, color, GameUtil.lookup(28), true);
			// Each focused frame passes the bottom edge of the bounds to setScroll.
			this.level.setScroll(this.bounds.height + this.bounds.y);

			return;
		}

		this.sprite.draw(g, textX, textY, GameUtil.lookup(38), GameUtil.lookup(28), false);
	}

	public final void onSelect()
	{
		ScreenStack.deactivate();
		HG.setNext(11);
		HG.panel.refresh();
	}

	public final void reset()
	{
		this.offset = 0;
		this.step = 4;
		this.sprite.reset();
	}

	public final int getFocusIndex()
	{
		return 0;
	}

	public final void bounce()
	{
		// Ping-pongs offset between 0 and 100; e.g. offset 98 with step 4 gives 102, which is
		// clamped to 100, and step becomes -4.
		this.offset += this.step;
		if (this.offset < 0)
		{
			this.offset = 0;
			this.step *= -1;
			return;
		}

		if (this.offset > 100)
		{
			this.offset = 100;
			this.step *= -1;
		}
	}
}
