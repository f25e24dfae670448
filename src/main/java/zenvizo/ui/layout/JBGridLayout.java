package zenvizo.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A compact grid: rows x cols cells filled row by row in add order. Each column is as wide as its
 * widest component and each row as high as its tallest; a component fills its cell. More
 * components than cells add rows.
 */
public class JBGridLayout implements LayoutManager
{
	private int rows, cols, hgap, vgap;

	public JBGridLayout(int rows, int cols, int hgap, int vgap)
	{
		this.rows = rows;
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * @return {column widths, row heights} of the components of parent
	 */
	private int[][] sizes(Container parent)
	{
		int n = parent.getComponentCount();
		int nc = cols > 0 ? cols : Math.max(1, (n + Math.max(rows, 1) - 1) / Math.max(rows, 1));
		int nr = Math.max(rows, (n + nc - 1) / nc);
		int[][] s = {new int[nc], new int[nr]};
		for (int i = 0; i < n; i++)
		{
			Component c = parent.getComponent(i);
			if (!c.isVisible()) continue;
			Dimension d = c.getPreferredSize();
			s[0][i % nc] = Math.max(s[0][i % nc], d.width);
			s[1][i / nc] = Math.max(s[1][i / nc], d.height);
		}
		return s;
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			int[][] s = sizes(parent);
			Insets in = parent.getInsets();
			int w = in.left + in.right + hgap * (s[0].length - 1);
			int h = in.top + in.bottom + vgap * (s[1].length - 1);
			for (int x : s[0]) w += x;
			for (int y : s[1]) h += y;
			return new Dimension(w, h);
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			int[][] s = sizes(parent);
			int nc = s[0].length;
			Insets in = parent.getInsets();
			int y = in.top;
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				int col = i % nc;
				if (i > 0 && col == 0) y += s[1][i / nc - 1] + vgap;
				int x = in.left;
				for (int j = 0; j < col; j++) x += s[0][j] + hgap;
				parent.getComponent(i).setBounds(x, y, s[0][col], s[1][i / nc]);
			}
		}
	}
}
