package zenvizo.ui.grid;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

import zenvizo.connector.ScreenField;

/**
 * One host field on a GridLayer: len cells from screen offset pos, wrapping at the end of a row.
 * The text is kept padded with blanks to the field length and typed over (fixed length). Protected
 * fields are not editable, invisible ones keep their text but do not show it, reverse video swaps
 * the colours.
 */
public class GridTextField extends JTextField
{
	private static final Color PROTECTED_COLOR = Color.cyan;
	private final GridLayer grid;
	private final ScreenField screenField;
	private final int pos;
	private int len;
	private final boolean writable;
	private final boolean invisible;
	private final boolean reverse;

	/**
	 * Builds the field described by a host ScreenField. value may be null.
	 * @throws IllegalArgumentException without a grid or a screen field, or for a negative position
	 *         or length
	 */
	public GridTextField(GridLayer grid, String value, ScreenField field)
			throws IllegalArgumentException
	{
		this(grid, checked(field), field.getPosition(), field.getLength(), field.isProtected(),
				field.isInvisible(), field.isReverse(), value);
	}

	/** Builds a field without a ScreenField. */
	public GridTextField(GridLayer grid, int pos, int len, boolean protect)
			throws IllegalArgumentException
	{
		this(grid, null, pos, len, protect, false, false, null);
	}

	private GridTextField(GridLayer grid, ScreenField field, int pos, int len, boolean protect,
			boolean invisible, boolean reverse, String value)
	{
		if (grid == null || pos < 0 || len < 0)
			throw new IllegalArgumentException("Bad field at " + pos + " length " + len);
		this.grid = grid;
		this.screenField = field;
		this.pos = pos;
		this.len = len;
		this.writable = !protect;
		this.invisible = invisible;
		this.reverse = reverse;
		setFont(grid.getFont());
		setEditable(writable);
		setOpaque(false);
		setFocusTraversalKeysEnabled(false);
		setCaret(new CellCaret());
		Color c = writable ? grid.getForeground() : PROTECTED_COLOR;
		setForeground(reverse ? grid.getBackground() : c);
		setBackground(reverse ? c : grid.getBackground());
		setText(value == null ? "" : value);
		addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				GridTextField.this.grid.adjustSelection(GridTextField.this);
				repaint();
			}

			public void focusLost(FocusEvent e)
			{
				repaint();
			}
		});
	}

	private static ScreenField checked(ScreenField field)
	{
		if (field == null)
			throw new IllegalArgumentException("No screen field");
		return field;
	}

	/** Sets the text, padded with blanks to the field length; the cursor goes to the start. */
	public void setText(String t)
	{
		StringBuilder b = new StringBuilder(t == null ? "" : t);
		while (b.length() < len)
			b.append(' ');
		super.setText(b.toString());
		setCaretPosition(0);
	}

	/** Sets the field length to len cells, cutting or padding the text to it. */
	public void forceLen(int len)
	{
		int caret = getCaretPosition();
		String t = getText();
		this.len = len;
		setText(t.substring(0, Math.min(t.length(), Math.max(len, 0))));
		setCursorPos(caret);
		if (getParent() == grid)
			grid.placeField(this);
	}

	/** The screen offset of the field, row * cols + col. */
	public int getPos()
	{
		return pos;
	}

	public int getLen()
	{
		return len;
	}

	/** Moves the cursor to an offset in the field. */
	public void setCursorPos(int offset)
	{
		setCaretPosition(Math.max(0, Math.min(offset, getDocument().getLength())));
	}

	public int getCursorPos()
	{
		return getCaretPosition();
	}

	/** True for the grid's selected field, the one holding the cursor. */
	public boolean isSelected()
	{
		return grid.getSelected() == this;
	}

	/** True when the field is not protected. */
	public boolean isWritable()
	{
		return writable;
	}

	boolean isInvisible()
	{
		return invisible;
	}

	/** The host field, or null for a field built without one. */
	public ScreenField getScreenField()
	{
		return screenField;
	}

	/** Only the field's own cells belong to it, not the rest of the rows it spans. */
	public boolean contains(int x, int y)
	{
		if (grid == null)
			return super.contains(x, y);
		int p = grid.posAt(x + getX(), y + getY());
		return p >= pos && p < pos + len;
	}

	protected void paintComponent(Graphics g)
	{
		int cw = grid.cellWidth(), ch = grid.cellHeight();
		FontMetrics fm = g.getFontMetrics(getFont());
		String text = getText();
		// The cursor shows on a focused field; it blinks on editable ones
		int caret = hasFocus() && (!isEditable() || getCaret().isVisible())
				? Math.min(getCaretPosition(), len - 1) : -1;
		boolean selection = getCaret().isSelectionVisible();
		for (int i = 0; i < len; i++)
		{
			Point p = grid.cellOrigin(pos + i);
			if (p == null)
				break;
			int x = p.x - getX(), y = p.y - getY();
			boolean selected = selection && i >= getSelectionStart() && i < getSelectionEnd();
			if (reverse || selected)
			{
				g.setColor(selected ? getSelectionColor() : getBackground());
				g.fillRect(x, y, cw, ch);
			}
			g.setColor(selected ? getSelectedTextColor() : getForeground());
			char c = i < text.length() ? text.charAt(i) : ' ';
			if (!invisible && c > ' ')
				g.drawString(String.valueOf(c), x, y + fm.getAscent());
			if (i == caret)
				g.fillRect(x, y + ch - 2, cw, 2);
		}
	}

	protected void paintBorder(Graphics g)
	{
	}

	/**
	 * Keys go first to the grid's KeyListeners. If that brought a new screen, this field is gone
	 * and nothing else happens. Otherwise keyboard map commands are not typed, Tab, Home and the
	 * arrows move the cursor between fields, and printable characters are typed over the text.
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		grid.forwardKey(e);
		if (getParent() != grid || e.isConsumed())
		{
			e.consume();
			return;
		}
		if (e.getID() == KeyEvent.KEY_TYPED)
		{
			char c = e.getKeyChar();
			// Control or Alt alone make shortcuts; both together are AltGr
			if (!grid.isSwallowingTyped() && writable && c >= ' ' && c != 127
					&& e.isControlDown() == e.isAltDown())
				type(c);
			e.consume();
			return;
		}
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (navigate(e) || grid.isSwallowingTyped())
			{
				e.consume();
				return;
			}
			int code = e.getKeyCode();
			if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE)
			{
				int p = getCaretPosition();
				if (writable)
					delete(code == KeyEvent.VK_DELETE ? p : p - 1);
				e.consume();
				return;
			}
		}
		super.processKeyEvent(e);
	}

	private boolean navigate(KeyEvent e)
	{
		int c = getCaretPosition();
		int cols = grid.getCols();
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_TAB:
				grid.tab(pos, !e.isShiftDown());
				return true;
			case KeyEvent.VK_HOME:
				grid.tab(-1, true);
				return true;
			case KeyEvent.VK_LEFT:
				if (c > 0)
					setCaretPosition(c - 1);
				else
					grid.moveTo(pos - 1, -1);
				return true;
			case KeyEvent.VK_RIGHT:
				if (c + 1 < len)
					setCaretPosition(c + 1);
				else
					grid.moveTo(pos + len, 1);
				return true;
			case KeyEvent.VK_UP:
				grid.moveTo(pos + c - cols, -cols);
				return true;
			case KeyEvent.VK_DOWN:
				grid.moveTo(pos + c + cols, cols);
				return true;
			default:
				return false;
		}
	}

	/** Types c over the cell at the cursor; in block mode a full field skips to the next one. */
	private void type(char c)
	{
		int p = getCaretPosition();
		if (p >= len)
			return;
		StringBuilder b = new StringBuilder(getText());
		b.setCharAt(p, c);
		super.setText(b.toString());
		setCaretPosition(p + 1);
		if (p + 1 == len && grid.getMode() == 1)
			grid.tab(pos, true);
	}

	/** Copies the selection to the clipboard; a writable field then deletes it, the rest shifting left. */
	public void cut()
	{
		int start = getSelectionStart(), end = getSelectionEnd();
		copy();
		if (writable)
			for (int i = start; i < end; i++)
				delete(start);
	}

	/** Deletes the character at p, shifting the rest of the field left. */
	private void delete(int p)
	{
		String t = getText();
		if (p < 0 || p >= t.length())
			return;
		super.setText(t.substring(0, p) + t.substring(p + 1) + (t.length() <= len ? " " : ""));
		setCaretPosition(p);
	}

	/** A caret over the grid cells: placed by cell on a click, painted by the field. */
	private class CellCaret extends DefaultCaret
	{
		protected void positionCaret(MouseEvent e)
		{
			int p = grid.posAt(e.getX() + GridTextField.this.getX(),
					e.getY() + GridTextField.this.getY());
			setCursorPos(p < 0 ? 0 : p - pos);
		}

		/** A drag selects this field's cells from the press to the cell under the mouse. */
		protected void moveCaret(MouseEvent e)
		{
			int p = grid.posAt(e.getX() + GridTextField.this.getX(),
					e.getY() + GridTextField.this.getY());
			if (p < 0)
				return;
			p -= pos;
			if (p >= getMark())
				p++;
			moveDot(Math.max(0, Math.min(p, len)));
		}

		protected synchronized void damage(Rectangle r)
		{
			x = 0;
			y = 0;
			width = GridTextField.this.getWidth();
			height = GridTextField.this.getHeight();
			repaint();
		}
	}
}
