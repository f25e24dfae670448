/*
 * Cuts the text into pages once, on the first print call, and then draws the requested page from
 * that cached layout. paginate splits the text at form feeds into sheets, cuts each line into
 * chunks as wide as fit in 'M' widths, and fills pages with as many lines as fit the imageable
 * height.
 */
package zenvizo.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

/** Text cut into pages of the page format: long lines wrap, form feeds break pages. */
public class TextPrintable implements Printable
{
	private final String text;
	private final Font font;
	private List<List<String>> pages;

	public TextPrintable(String text, Font font)
	{
		this.text = text == null ? "" : text;
		this.font = font;
	}

	public int print(Graphics g, PageFormat pf, int index)
	{
		FontMetrics fm = g.getFontMetrics(font);
		if (pages == null)
			pages = paginate(fm, pf);
		if (index >= pages.size())
			return NO_SUCH_PAGE;
		g.setFont(font);
		g.setColor(Color.black);
		int y = (int) pf.getImageableY() + fm.getAscent();
		for (String line : pages.get(index))
		{
			g.drawString(line, (int) pf.getImageableX(), y);
			y += fm.getHeight();
		}
		return PAGE_EXISTS;
	}

	private List<List<String>> paginate(FontMetrics fm, PageFormat pf)
	{
		// Example: imageable height 648 with a 12-point line height gives 54 lines per page.
		int perPage = Math.max(1, (int) (pf.getImageableHeight() / fm.getHeight()));
		int width = Math.max(1, (int) (pf.getImageableWidth() / Math.max(1, fm.charWidth('M'))));
		List<List<String>> result = new ArrayList<List<String>>();
		for (String sheet : text.split("\f"))
		{
			// A sheet holding only line breaks, such as the one after a final form feed, prints no
			// page.
			sheet = sheet.replaceFirst("[\r\n]+$", "");
			if (sheet.isEmpty())
				continue;
			List<String> page = new ArrayList<String>();
			for (String line : sheet.split("\r?\n|\r", -1))
			{
				// The do-while keeps an empty line as one blank row; a 200-character line at width
				// 80 gives rows of 80, 80 and 40.
				do
				{
					if (page.size() == perPage)
					{
						result.add(page);
						page = new ArrayList<String>();
					}
					int n = Math.min(width, line.length());
					page.add(line.substring(0, n));
					line = line.substring(n);
				} while (!line.isEmpty());
			}
			result.add(page);
		}
		return result;
	}
}
