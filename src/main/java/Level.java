/*
 * Turns a screen definition, an array of int rows whose first value is the row kind, into a
 * laid-out, scrollable menu page. layout runs once at creation. It gives each row a content y and
 * height and builds the row's item: wrapped text lines, or a PowerMeter or OptionPicker widget. It
 * also picks out the frame, title and soft keys and focuses the first focusable row. ScreenStack
 * drives the page each frame through update and select for keys, and paint for drawing. paint also
 * moves the scroll toward the focused row, while panelY tells widgets where the content currently
 * starts on screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One menu screen built from a ScreenStack.definitions entry. Its rows are laid out from the top
 * of the content, which scrolls between the title and the soft keys; state is the row of the
 * focused item (-1 for none).
 */
public final class Level
{
	/** Soft key labels 0 to 3: OK, no, resume, reset; 4 back. */
	private static final int[] SOFT = {126, 127, 128, 129, 132};
	/**
	 * String ids for the "on" and "off" labels shown after a toggle row's text.
	 */
	private static final int ON = 130, OFF = 131;
	private static final int MARGIN = 8;

	public int id;
	public int state = -1;
	/** The screen y of the content's top. */
	public int panelY;
	/**
	 * Each row's content top, height and built item are indexed alike, one entry per definition
	 * row.
	 */
	private int[][] rows;
	private int[] top;
	private int[] height;
	private Object[] items;
	/** The frame image, -1 for a plain fill, -2 for none (play shows through). */
	private int frame = -2;
	private String title;
	private int[] softAction = {-1, -1};
	private int[] softLabel = {4, 0};
	/**
	 * The visible band of content in screen y. scroll is the current offset into the content and
	 * scrollTo is the offset it eases toward.
	 */
	private int viewTop;
	private int viewBottom;
	private int contentHeight;
	private int scroll;
	private int scrollTo;

	public static final Level create(int[][] rows, int id)
	{
		Level l = new Level();
		l.id = id;
		l.rows = rows;
		l.layout();
		return l;
	}

	private void layout()
	{
		int w = GameUtil.screenWidth;
		int n = rows.length;
		top = new int[n];
		height = new int[n];
		items = new Object[n];
		viewTop = 6;
		// The bottom band is kept free for the soft key labels, which paint draws at the bottom
		// edge.
		viewBottom = GameUtil.screenHeight - Strings.lineHeight(0) - 4;
		int y = 0;
		for (int i = 0; i < n; i++)
		{
			int[] r = rows[i];
			top[i] = y;
			// Rows that only set page properties (frame 203, title 50, soft keys 2 and 3) leave
			// height at 0 and take no space.
			switch (r[0])
			{
			case 203:
				frame = r[1];
			break;

			case 50:
				title = Strings.get(r[1]);
				viewTop += Strings.lineHeight(2) + 6;
			break;

			case 2:
			case 3:
				// Kind 2 sets the left soft key and kind 3 the right one. r[1] indexes SOFT for
				// the label, and r[2] is the screen id to navigate to.
				softLabel[r[0] - 2] = r[1];
				softAction[r[0] - 2] = r[2];
			break;

			case 102:
				// Cancel (HG.clearFlags) goes back to the options as the screen found them.
				HG.savedOptions = HG.options;
			// Row kinds 100 to 102 are single-line, focusable items of equal height.
			case 100:
			case 101:
				height[i] = Strings.lineHeight(1) + 6;
			break;

			case 103:
			case 104:
				// Kind 103 wraps a fixed string. Kind 104 wraps the text ScreenStack.describe
				// builds for r[1].
				String[] lines = wrap(r[0] == 103 ? Strings.get(r[1]) : ScreenStack.describe(r[1]), w - 2 * MARGIN);
				items[i] = lines;
				height[i] = lines.length * Strings.lineHeight(0) + 4;
			break;

			case 105:
				Bounds b = new Bounds();
				b.x = -1;
				b.y = y + 5;
				b.width = w - 2 * MARGIN - 5;
				b.height = Strings.lineHeight(3) + 14;
				PowerMeter meter = new PowerMeter(this, b, r);
				items[i] = meter;
				// A meter whose state is 4 takes no vertical space.
				height[i] = meter.state == 4 ? 0 : b.height + 4;
			break;

			case 109:
				String[] text = wrap(Strings.get(r[3]), w - 2 * MARGIN);
				items[i] = text;
				height[i] = GameUtil.spriteHeight(r[2]) + 4 + text.length * Strings.lineHeight(0) + 4;
			break;

			case 110:
				Bounds c = new Bounds();
				c.x = MARGIN;
				c.y = y;
				c.width = w - 2 * MARGIN;
				items[i] = new OptionPicker(this, c, r);
				// The row height is read after OptionPicker has been built with these bounds.
				height[i] = c.height + 8 + 4;
			break;
			}
			y += height[i];
		}
		contentHeight = y;
		// Focus starts on the first focusable row. If there is none, state stays -1 and the up and
		// down keys scroll instead.
		for (int i = 0; i < n && state < 0; i++)
		{
			if (focusable(i)) state = i;
		}
		panelY = viewTop;
	}

	private boolean focusable(int i)
	{
		int kind = rows[i][0];
		if (items[i] instanceof Widget)
		{
			// A widget row can take focus only while its state is 1. Other rows can take focus
			// only if they are of kinds 100 to 102.
			return ((Widget)items[i]).state == 1;
		}
		return kind == 100 || kind == 101 || kind == 102;
	}

	/** Breaks text at spaces and line breaks into lines that fit width. */
	private static String[] wrap(String text, int width)
	{
		Font f = Strings.font(0);
		Vector lines = new Vector();
		int start = 0;
		// The test is <= rather than <, so empty text, or text ending in '\n', still yields a
		// final empty line.
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0) end = text.length();
			String para = text.substring(start, end);
			// For example, "ab cd ef" that fits only five characters wide is cut after "ab cd ".
			// That gives "ab cd" and leaves "ef".
			while (f.stringWidth(para) > width)
			{
				int cut = para.length();
				while (cut > 0 && (para.charAt(cut - 1) != ' ' || f.stringWidth(para.substring(0, cut - 1)) > width)) cut--;
				// When no space gives a fitting prefix, the cut is made inside a word, at the
				// longest prefix that fits, but no shorter than one character.
				if (cut == 0) for (cut = para.length() - 1; cut > 1 && f.stringWidth(para.substring(0, cut)) > width; cut--);
				// The trim drops the space at the cut; the next piece starts after it.
				lines.addElement(para.substring(0, cut).trim());
				para = para.substring(cut);
			}
			lines.addElement(para);
			start = end + 1;
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	public final Widget getFocused()
	{
		// Null when nothing is focused or the focused row is not a widget.
		return state >= 0 && items[state] instanceof Widget ? (Widget)items[state] : null;
	}

	/** Busy while the content scrolls. */
	public final boolean isBusy()
	{
		return scroll != scrollTo;
	}

	/** Scrolls so that content y bottom is in view. */
	public final void setScroll(int bottom)
	{
		// This only ever raises scrollTo. paint afterwards lowers it to the row's top, so a row
		// taller than the view shows from its top.
		if (bottom - scrollTo > viewBottom - viewTop)
		{
			scrollTo = bottom - (viewBottom - viewTop);
		}
	}

	/** Keys other than select: the focused widget's, up and down, the soft keys. */
	public final void update()
	{
		Widget w = getFocused();
		// The focused widget sees keys first. Returning true consumes them for this frame.
		if (w != null && w.handleKeys())
		{
			return;
		}
		int dir = Input.isPressed(Input.UP) ? -1 : Input.isPressed(Input.DOWN) ? 1 : 0;
		if (dir != 0 && state >= 0)
		{
			int i = state;
			do
			{
				// Focus moves cyclically past rows that cannot take focus. For example, with 5
				// rows and focus on 0, up gives (0 - 1 + 5) % 5 = 4. The current row is focusable,
				// so the search ends at the latest when it comes back to it.
				i = (i + dir + rows.length) % rows.length;
			}
			while (!focusable(i));
			state = i;
			if (getFocused() != null) getFocused().reset();
		}
		else if (dir != 0)
		{
			// With nothing to focus, up and down scroll by two text lines, kept between 0 and the
			// content height minus the view height.
			scrollTo = Math.max(0, Math.min(contentHeight - (viewBottom - viewTop), scrollTo + dir * 2 * Strings.lineHeight(0)));
		}
		for (int k = 0; k < 2; k++)
		{
			if (Input.isPressed(k == 0 ? Input.SOFT_LEFT : Input.SOFT_RIGHT))
			{
				if (softAction[k] >= 0)
				{
					ScreenStack.navigate(softAction[k]);
				}
				else if (k == 0 && ScreenStack.hasHistory())
				{
					// A left soft key with no action of its own goes back when there is history.
					// This matches the label paint shows.
					ScreenStack.navigate(5);
				}
				// Any soft key ends the update, so one frame never handles both soft keys.
				return;
			}
		}
	}

	/** Select on the focused item: a link pushes its screen, an action navigates, a toggle flips its bit. */
	public final void select()
	{
		if (state < 0)
		{
			return;
		}
		int[] r = rows[state];
		switch (r[0])
		{
		case 100:
			ScreenStack.push(r[2]);
			ScreenStack.activate();
		break;

		case 101:
			ScreenStack.navigate(r[2]);
		break;

		case 102:
			HG.setFlag(r[2], HG.isSet(r[2]) ? 0 : 1);
		break;

		default:
			((Widget)items[state]).onSelect();
		}
	}

	/** Clips drawing to the content between the title and the soft keys. */
	public final void clipToContent(Graphics g)
	{
		g.setClip(0, viewTop, GameUtil.screenWidth, viewBottom - viewTop);
	}

	public final void paint(Graphics g)
	{
		int w = GameUtil.screenWidth, h = GameUtil.screenHeight;
		g.setClip(0, 0, w, h);
		if (frame >= 0)
		{
			GameUtil.drawSprite(g, 0, 0, frame);
		}
		else if (frame == -1)
		{
			g.setColor(GameUtil.lookup(33));
			g.fillRect(0, 0, w, h);
		}
		if (title != null)
		{
			g.setFont(Strings.font(2));
			g.setColor(GameUtil.lookup(32));
			g.drawString(title, w >> 1, 4, Graphics.TOP | Graphics.HCENTER);
		}
		if (state >= 0)
		{
			// Each frame the scroll target is kept so the focused row's bottom, then its top, lies
			// in view.
			setScroll(top[state] + height[state]);
			scrollTo = Math.min(scrollTo, top[state]);
		}
		if (scroll != scrollTo)
		{
			// The scroll eases by half the remaining distance each frame, and at least one pixel.
			// For example, from 0 toward 10 it goes 5, 7, 8, 9, 10.
			int d = (scrollTo - scroll) / 2;
			scroll += d != 0 ? d : scrollTo > scroll ? 1 : -1;
		}
		// Widgets read panelY to place themselves after the scroll.
		panelY = viewTop - scroll;
		for (int i = 0; i < rows.length; i++)
		{
			// The clip is set again for each row, because a widget's paint may change it.
			clipToContent(g);
			int y = top[i] + panelY;
			int[] r = rows[i];
			switch (r[0])
			{
			case 100:
			case 101:
			case 102:
				if (i == state)
				{
					g.setColor(GameUtil.lookup(31));
					g.fillRect(MARGIN, y + 1, w - 2 * MARGIN, height[i] - 2);
				}
				String text = Strings.get(r[1]);
				if (r[0] == 102) text += ": " + Strings.get(HG.isSet(r[2]) ? ON : OFF);
				g.setFont(Strings.font(1));
				g.setColor(GameUtil.lookup(30));
				g.drawString(text, w >> 1, y + 3, Graphics.TOP | Graphics.HCENTER);
			break;

			case 109:
				GameUtil.drawSprite(g, w >> 1, y, r[2], r[1]);
				// Kind 109 draws frame r[1] of image r[2] centred at the top, then falls through
				// to draw its text below the image.
				y += GameUtil.spriteHeight(r[2]) + 4;
			case 103:
			case 104:
				String[] lines = (String[])items[i];
				g.setFont(Strings.font(0));
				g.setColor(GameUtil.lookup(30));
				for (int k = 0; k < lines.length; k++)
				{
					g.drawString(lines[k], MARGIN, y + 2 + k * Strings.lineHeight(0), Graphics.TOP | Graphics.LEFT);
				}
			break;

			case 105:
			case 110:
				((Widget)items[i]).paint(g);
			break;
			}
		}
		// The soft key labels are drawn outside the content clip, in the band below viewBottom.
		g.setClip(0, 0, w, h);
		g.setFont(Strings.font(0));
		g.setColor(GameUtil.lookup(34));
		if (softAction[0] >= 0 || ScreenStack.hasHistory())
		{
			g.drawString(Strings.get(SOFT[softLabel[0]]), 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (softAction[1] >= 0)
		{
			g.drawString(Strings.get(SOFT[softLabel[1]]), w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
