package zenvizo.ui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JLayeredPane;

import zenvizo.ui.TextPrintable;

import zenvizo.util.StringUtility;

/**
 * The terminal screen: lines x columns character cells sized from the font, showing one
 * GridTextField per host field (at offset row * cols + col) over a GridBackground. It follows the
 * FONT, LINES, COLS and userKeyboardMap properties of the component it listens to, forwards the
 * keys typed in its fields to its own KeyListeners and prints the screen or host print output.
 */
public class GridLayer extends JLayeredPane implements PropertyChangeListener
{
	private int lines;
	private int cols;
	private int x0;
	private int y0;
	private int mode;
	// Origin of the screen inside the layer, after alignment
	private int ox;
	private int oy;
	private final GridBackground background;
	private ArrayList fields;
	private GridTextField selected;
	private Map keyMap;
	// Set when a key press was a keyboard map command, so its typed character is dropped
	private boolean swallowTyped;
	private PageFormat pageFormat;
	private PrinterJob printerJob;
	private boolean askPrinter;
	private Font printerFont;

	public GridLayer(int lines, int cols)
	{
		if (lines <= 0 || cols <= 0)
			throw new IllegalArgumentException("Bad grid size " + lines + "x" + cols);
		this.lines = lines;
		this.cols = cols;
		background = new GridBackground(this);
		add(background, JLayeredPane.FRAME_CONTENT_LAYER);
		setOpaque(true);
		setBackground(Color.black);
		setForeground(Color.green);
		setFont(new Font("Monospaced", Font.PLAIN, 12));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
	}

	public GridBackground getGridBackground()
	{
		return background;
	}

	/** Sets the left margin of the screen. */
	public void setX0(int x0)
	{
		this.x0 = x0;
		screenChanged();
	}

	/** Sets the top margin of the screen. */
	public void setY0(int y0)
	{
		this.y0 = y0;
		screenChanged();
	}

	/** Sets the screen mode: 1 is block mode (a full field skips to the next one). */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getLines()
	{
		return lines;
	}

	public int getCols()
	{
		return cols;
	}

	/** Applies FONT, LINES, COLS and userKeyboardMap changes at once. */
	public void propertyChange(PropertyChangeEvent e)
	{
		String name = e.getPropertyName();
		Object v = e.getNewValue();
		if ("FONT".equals(name) && v instanceof Font)
			setFont((Font) v);
		else if ("LINES".equals(name) && v instanceof Integer && (Integer) v > 0)
		{
			lines = (Integer) v;
			screenChanged();
		} else if ("COLS".equals(name) && v instanceof Integer && (Integer) v > 0)
		{
			cols = (Integer) v;
			screenChanged();
		} else if ("userKeyboardMap".equals(name) && v instanceof Map)
			keyMap = (Map) v;
	}

	/** Sets the screen font, given to every field; the cell size follows it. */
	public void setFont(Font font)
	{
		super.setFont(font);
		if (fields != null)
			for (Object f : fields)
				((Component) f).setFont(font);
		screenChanged();
	}

	private void screenChanged()
	{
		if (background == null)
			return;
		doLayout();
		revalidate();
		repaint();
	}

	/** Replaces the fields shown; null clears the screen. */
	public void setGridComponents(ArrayList list)
	{
		if (fields != null)
			for (Object f : fields)
				remove((Component) f);
		fields = list;
		if (list == null || !list.contains(selected))
			selected = null;
		if (list != null)
			for (Object f : list)
			{
				((Component) f).setFont(getFont());
				add((Component) f, JLayeredPane.DEFAULT_LAYER);
			}
		doLayout();
		repaint();
	}

	public ArrayList getGridComponents()
	{
		return fields;
	}

	/** Marks f as the selected field, the one holding the cursor. */
	public void adjustSelection(GridTextField f)
	{
		selected = f;
	}

	GridTextField getSelected()
	{
		return selected;
	}

	/** Returns the first field covering the screen offset, or null. */
	public GridTextField getFieldAtPos(int pos)
	{
		ArrayList list = fields;
		if (list != null)
			for (Object o : list)
			{
				GridTextField f = (GridTextField) o;
				if (f.getPos() <= pos && pos < f.getPos() + f.getLen())
					return f;
			}
		return null;
	}

	//
	// Geometry
	//
	int cellWidth()
	{
		return Math.max(1, getFontMetrics(getFont()).charWidth('M'));
	}

	int cellHeight()
	{
		return Math.max(1, getFontMetrics(getFont()).getHeight());
	}

	/** Top left corner of the cell at a screen offset, in layer coordinates; null off screen. */
	Point cellOrigin(int pos)
	{
		if (pos < 0 || pos >= lines * cols)
			return null;
		return new Point(ox + (pos % cols) * cellWidth(), oy + (pos / cols) * cellHeight());
	}

	/** Screen offset of the cell under a layer point, or -1. */
	int posAt(int x, int y)
	{
		int c = Math.floorDiv(x - ox, cellWidth());
		int r = Math.floorDiv(y - oy, cellHeight());
		return (c < 0 || c >= cols || r < 0 || r >= lines) ? -1 : r * cols + c;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(x0 + cols * cellWidth(), y0 + lines * cellHeight());
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/** Places the screen by the alignment and each field over its cells. */
	public void doLayout()
	{
		ox = x0 + Math.max(0, (int) ((getWidth() - x0 - cols * cellWidth()) * getAlignmentX()));
		oy = y0 + Math.max(0, (int) ((getHeight() - y0 - lines * cellHeight()) * getAlignmentY()));
		background.setBounds(0, 0, getWidth(), getHeight());
		ArrayList list = fields;
		if (list != null)
			for (Object f : list)
				placeField((GridTextField) f);
	}

	/** Bounds of a field: its cells on one row, or full rows when it wraps. */
	void placeField(GridTextField f)
	{
		int cw = cellWidth(), ch = cellHeight();
		int first = f.getPos() / cols, last = (f.getPos() + Math.max(f.getLen(), 1) - 1) / cols;
		if (first == last)
			f.setBounds(ox + (f.getPos() % cols) * cw, oy + first * ch, f.getLen() * cw, ch);
		else
			f.setBounds(ox, oy + first * ch, cols * cw, (last - first + 1) * ch);
	}

	//
	// Keyboard
	//
	/** Gives a key event of a field to the KeyListeners of this layer. */
	void forwardKey(KeyEvent e)
	{
		KeyEvent ge = new KeyEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(),
				e.getKeyChar(), e.getKeyLocation());
		for (KeyListener l : getKeyListeners())
		{
			if (e.getID() == KeyEvent.KEY_PRESSED)
				l.keyPressed(ge);
			else if (e.getID() == KeyEvent.KEY_RELEASED)
				l.keyReleased(ge);
			else
				l.keyTyped(ge);
		}
		if (ge.isConsumed())
			e.consume();
		if (e.getID() == KeyEvent.KEY_PRESSED)
			swallowTyped = isCommand(e);
	}

	/** True when the user keyboard map turns this key press into a command. */
	boolean isCommand(KeyEvent e)
	{
		Map map = keyMap;
		if (map == null)
			return false;
		// Same key string as the display builds: "_" + codes of Control, Alt, Shift, then the key
		StringBuilder b = new StringBuilder();
		if (e.isControlDown())
			b.append("_17");
		if (e.isAltDown())
			b.append("_18");
		if (e.isShiftDown())
			b.append("_16");
		int k = e.getKeyCode();
		if (k != KeyEvent.VK_CONTROL && k != KeyEvent.VK_ALT && k != KeyEvent.VK_SHIFT)
			b.append('_').append(k);
		Object cmd = map.get(b.toString());
		return cmd != null && !"".equals(cmd);
	}

	boolean isSwallowingTyped()
	{
		return swallowTyped;
	}

	/** Without a focused field, Tab and Home go to the first writable field. */
	protected void processKeyEvent(KeyEvent e)
	{
		super.processKeyEvent(e);
		if (e.getID() == KeyEvent.KEY_PRESSED
				&& (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_HOME))
			tab(-1, true);
	}

	/** Focuses the next (or previous) writable field after screen offset from, wrapping around. */
	boolean tab(int from, boolean forward)
	{
		GridTextField best = null, wrap = null;
		ArrayList list = fields;
		if (list == null)
			return false;
		for (Object o : list)
		{
			GridTextField f = (GridTextField) o;
			if (!f.isWritable())
				continue;
			int p = f.getPos();
			if (forward ? p > from && (best == null || p < best.getPos())
					: p < from && (best == null || p > best.getPos()))
				best = f;
			if (wrap == null || (forward ? p < wrap.getPos() : p > wrap.getPos()))
				wrap = f;
		}
		GridTextField f = best != null ? best : wrap;
		if (f != null)
			focusField(f, 0);
		return f != null;
	}

	/** Focuses the field covering offset p, or the first one met stepping by step. */
	boolean moveTo(int p, int step)
	{
		int size = lines * cols;
		for (int k = 0; k < size; k++)
		{
			int q = Math.floorMod(p + k * step, size);
			GridTextField f = getFieldAtPos(q);
			if (f != null)
			{
				focusField(f, q - f.getPos());
				return true;
			}
		}
		return false;
	}

	private void focusField(GridTextField f, int offset)
	{
		adjustSelection(f);
		f.requestFocus();
		f.setCursorPos(offset);
	}

	int getMode()
	{
		return mode;
	}

	//
	// Screen text and printing
	//
	/** The screen cells as characters; invisible fields and control characters are blanks. */
	char[] getScreenChars()
	{
		int size = lines * cols;
		char[] buf = new char[size];
		Arrays.fill(buf, ' ');
		ArrayList list = fields;
		if (list != null)
			for (Object o : list)
			{
				GridTextField f = (GridTextField) o;
				if (f.isInvisible())
					continue;
				String t = f.getText();
				for (int i = 0; i < f.getLen() && i < t.length() && f.getPos() + i < size; i++)
					buf[f.getPos() + i] = t.charAt(i) < ' ' ? ' ' : t.charAt(i);
			}
		return buf;
	}

	/** The screen as text, one line per screen row, without trailing blanks. */
	public String getFormatedScreenBuffer()
	{
		char[] buf = getScreenChars();
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < lines; r++)
			b.append(StringUtility.trimRight(new String(buf, r * cols, cols))).append(System.lineSeparator());
		return b.toString();
	}

	/** Prints the screen text. */
	public void hardcopy() throws PrinterException
	{
		print(getFormatedScreenBuffer());
	}

	/**
	 * Prints text (lines, form feeds start a new page) with the printer font, on the printer job
	 * set or else the default printer, showing the print dialog first when asked to.
	 */
	public void print(String text) throws PrinterException
	{
		PrinterJob job = printerJob != null ? printerJob : PrinterJob.getPrinterJob();
		PageFormat pf = pageFormat != null ? pageFormat : job.defaultPage();
		job.setPrintable(new TextPrintable(text, printerFont != null ? printerFont : getFont()), pf);
		if (askPrinter && !job.printDialog())
			return;
		job.print();
	}

	public void setPageFormat(PageFormat pf)
	{
		pageFormat = pf;
	}

	public PageFormat getPageFormat()
	{
		return pageFormat;
	}

	public void setPrinterJob(PrinterJob job)
	{
		printerJob = job;
	}

	public PrinterJob getPrinterJob()
	{
		return printerJob;
	}

	/** Whether the print dialog is shown before printing. */
	public void setAskPrinter(boolean b)
	{
		askPrinter = b;
	}

	public boolean getAskPrinter()
	{
		return askPrinter;
	}

	public void setPrinterFont(Font font)
	{
		printerFont = font;
	}

	public Font getPrinterFont()
	{
		return printerFont;
	}
}
