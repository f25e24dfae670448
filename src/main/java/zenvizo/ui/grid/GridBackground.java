package zenvizo.ui.grid;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The layer behind the fields of a GridLayer. On demand it paints the screen text, a border around
 * the screen, the lines of the cell grid and the limits of each field (the debug "showgrid" and
 * "showfldlimit" toggles).
 */
public class GridBackground extends JComponent
{
	private final GridLayer grid;
	private boolean showingText;
	private boolean showingBorder;
	private boolean showingGrid;
	private boolean showingFldLimit;

	GridBackground(GridLayer grid)
	{
		this.grid = grid;
	}

	/** Paints the screen characters on the background. */
	public void setShowingText(boolean b)
	{
		showingText = b;
		repaint();
	}

	/** Paints a border around the screen. */
	public void setShowingBorder(boolean b)
	{
		showingBorder = b;
		repaint();
	}

	/** Paints the lines between the character cells. */
	public void setShowingGrid(boolean b)
	{
		showingGrid = b;
		repaint();
	}

	public boolean isShowingGrid()
	{
		return showingGrid;
	}

	/** Outlines the cells of each field. */
	public void setShowingFldLimit(boolean b)
	{
		showingFldLimit = b;
		repaint();
	}

	public boolean isShowingFldLimit()
	{
		return showingFldLimit;
	}

	protected void paintComponent(Graphics g)
	{
		int lines = grid.getLines(), cols = grid.getCols();
		int cw = grid.cellWidth(), ch = grid.cellHeight();
		Point o = grid.cellOrigin(0);
		if (showingGrid)
		{
			g.setColor(grid.getForeground().darker().darker());
			for (int r = 0; r <= lines; r++)
				g.drawLine(o.x, o.y + r * ch, o.x + cols * cw, o.y + r * ch);
			for (int c = 0; c <= cols; c++)
				g.drawLine(o.x + c * cw, o.y, o.x + c * cw, o.y + lines * ch);
		}
		if (showingBorder)
		{
			g.setColor(grid.getForeground());
			g.drawRect(o.x - 1, o.y - 1, cols * cw + 1, lines * ch + 1);
		}
		if (showingText)
		{
			char[] buf = grid.getScreenChars();
			FontMetrics fm = g.getFontMetrics(grid.getFont());
			g.setFont(grid.getFont());
			g.setColor(grid.getForeground().darker());
			for (int i = 0; i < buf.length; i++)
				g.drawChars(buf, i, 1, o.x + (i % cols) * cw, o.y + (i / cols) * ch + fm.getAscent());
		}
		ArrayList list = grid.getGridComponents();
		if (showingFldLimit && list != null)
		{
			g.setColor(Color.yellow);
			for (Object f : list)
			{
				GridTextField gtf = (GridTextField) f;
				// One outline per row the field covers
				for (int p = gtf.getPos(), end = p + gtf.getLen(); p < end && p < lines * cols;)
				{
					int n = Math.min(end, (p / cols + 1) * cols) - p;
					Point c = grid.cellOrigin(p);
					g.drawRect(c.x, c.y, n * cw - 1, ch - 1);
					p += n;
				}
			}
		}
	}
}
