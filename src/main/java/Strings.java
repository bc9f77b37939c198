/*
 * Builds the id-to-text table from the strings resource on the first get and keeps it for every
 * later call. font maps a font id to a system font, and lineHeight reads that font's height.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/** The string table (/b/strings.txt: an id and its text a line, "\n" for a line break) and the fonts. */
public final class Strings
{
	private static Hashtable table;

	public static final String get(int id)
	{
		if (table == null)
		{
			table = new Hashtable();
			String all = GameUtil.readText("/b/strings.txt");
			int start = 0;
			while (start < all.length())
			{
				// A last line with no newline ends at the text's end, and start then moves past
				// it, which stops the loop.
				int end = all.indexOf('\n', start);
				if (end < 0) end = all.length();
				String line = all.substring(start, end);
				// Lines with no space, or with one at the start, are skipped, and so are empty
				// lines.
				int space = line.indexOf(' ');
				if (space > 0)
				{
					StringBuffer text = new StringBuffer();
					for (int i = space + 1; i < line.length(); i++)
					{
						char c = line.charAt(i);
						// A two-character backslash-n becomes a real line break, and carriage
						// returns from CRLF files are dropped.
						if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n')
						{
							text.append('\n');
							i++;
						}
						else if (c != '\r')
						{
							text.append(c);
						}
					}
					table.put(Integer.valueOf(line.substring(0, space)), text.toString());
				}
				start = end + 1;
			}
		}
		String text = (String)table.get(new Integer(id));
		// An unknown id gives the empty string rather than null.
		return text == null ? "" : text;
	}

	/** Font 0 small, 1 medium, 2 large bold (titles), 3 medium bold. */
	public static final Font font(int id)
	{
		switch (id)
		{
		case 0: return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		case 2: return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		case 3: return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		}
		// Every id other than 0, 2 and 3, including 1, gets plain medium.
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public static final int lineHeight(int id)
	{
		return font(id).getHeight();
	}
}
