package zenvizo.ui.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalLookAndFeel;

import zenvizo.ui.JBFileChooser;

/**
 * Static helpers: message boxes, ancestor lookups, component factories, look and feel and string
 * utilities.
 */
public class UIFactory
{
	// message boxes

	public static void AlertBox(Component parent, String title, String message)
	{
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows each line on its own.
	 */
	public static void AlertBox(Component parent, String title, String[] lines)
	{
		JOptionPane.showMessageDialog(parent, lines, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void WarningBox(Component parent, String title, String message)
	{
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	// ancestor lookups: c itself counts, a window's owner is followed; null when none is found

	/**
	 * The first ancestor of c (or c) that is an instance of type.
	 */
	private static Component getAncestor(Component c, Class type)
	{
		while (c != null && !type.isInstance(c))
			c = (c instanceof Window) ? ((Window) c).getOwner() : c.getParent();
		return c;
	}

	public static Frame GetFrame(Component c)
	{
		return (Frame) getAncestor(c, Frame.class);
	}

	public static JFrame GetJFrame(Component c)
	{
		return (JFrame) getAncestor(c, JFrame.class);
	}

	public static Dialog GetDialog(Component c)
	{
		return (Dialog) getAncestor(c, Dialog.class);
	}

	public static Applet GetApplet(Component c)
	{
		return (Applet) getAncestor(c, Applet.class);
	}

	/**
	 * @return the window or applet that holds c, or null when c is not in one
	 */
	public static Component GetParentComponent(Component c)
	{
		while (c != null && !(c instanceof Window) && !(c instanceof Applet))
			c = c.getParent();
		return c;
	}

	/**
	 * Centres dialog on parent, or on the screen when parent is null or not showing. Call it after
	 * pack().
	 */
	public static void CenterDialogRelative(Component parent, Window dialog)
	{
		dialog.setLocationRelativeTo(parent != null && parent.isShowing() ? parent : null);
	}

	// look and feel

	/**
	 * Sets the look and feel and updates the component tree of c (c may be null). The names are
	 * Metal, System, Motif, Windows and Mac; any other name is taken as a class name. A look and
	 * feel that is not installed gives Metal.
	 */
	public static void setLnF(Component c, String lnfName)
	{
		String cls;
		if (lnfName == null || lnfName.equals("Metal"))
			cls = MetalLookAndFeel.class.getName();
		else if (lnfName.equals("System"))
			cls = UIManager.getSystemLookAndFeelClassName();
		else if (lnfName.equals("Motif"))
			cls = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
		else if (lnfName.equals("Windows"))
			cls = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
		else if (lnfName.equals("Mac"))
			cls = "com.apple.laf.AquaLookAndFeel";
		else
			cls = lnfName;
		try
		{
			if (!cls.equals(UIManager.getLookAndFeel().getClass().getName()))
				UIManager.setLookAndFeel(cls);
		}
		catch (Exception ex)
		{
			try
			{
				if (!(UIManager.getLookAndFeel() instanceof MetalLookAndFeel))
					UIManager.setLookAndFeel(new MetalLookAndFeel());
			}
			catch (Exception e)
			{
			}
		}
		if (c != null)
			SwingUtilities.updateComponentTreeUI(c);
	}

	public static void SetDefaultLookAndFeel()
	{
		setLnF(null, "Metal");
	}

	// component factories

	public static JLabel CreateLabel(String text)
	{
		return new JLabel(text);
	}

	public static JTextField CreateTextField(String text)
	{
		return new JTextField(text);
	}

	public static JTextField CreateTextField(String text, int columns)
	{
		return new JTextField(text, columns);
	}

	/**
	 * A read-only field.
	 */
	public static JTextField CreateTextZone(String text)
	{
		return CreateTextZone(text, 0);
	}

	public static JTextField CreateTextZone(String text, int columns)
	{
		JTextField fld = new JTextField(text, columns);
		fld.setEditable(false);
		return fld;
	}

	/**
	 * A read-only field with the given border and the background of parent.
	 */
	public static JTextField CreateTextZone(Container parent, Border border, String text, int columns)
	{
		JTextField fld = CreateTextZone(text, columns);
		fld.setBorder(border);
		if (parent != null)
			fld.setBackground(parent.getBackground());
		return fld;
	}

	public static JPasswordField CreatePasswordField(String text, int columns)
	{
		return new JPasswordField(text, columns);
	}

	/**
	 * A read-only password field with the background of parent.
	 */
	public static JPasswordField CreatePasswordZone(Container parent, String text, int columns)
	{
		JPasswordField fld = new JPasswordField(text, columns);
		fld.setEditable(false);
		if (parent != null)
			fld.setBackground(parent.getBackground());
		return fld;
	}

	public static JCheckBox CreateCheckBox(String text)
	{
		return new JCheckBox(text);
	}

	public static JRadioButton CreateRadioButton(String text)
	{
		return new JRadioButton(text);
	}

	public static JButton CreateButton(String text)
	{
		return new JButton(text);
	}

	public static JComboBox CreateComboBox(Object[] items)
	{
		return new JComboBox(items);
	}

	public static JList CreateJList(ListModel model)
	{
		return new JList(model);
	}

	public static JTabbedPane CreateTabbedPane()
	{
		return new JTabbedPane();
	}

	public static JPopupMenu CreatePopupMenu()
	{
		return new JPopupMenu();
	}

	public static JMenuItem CreateMenuItem(String label, String actionCommand, Action action)
	{
		return CreateMenuItem(label, actionCommand, action, null);
	}

	/**
	 * The item runs action (which may be null) and follows its enabled state; it keeps label, icon
	 * and actionCommand.
	 */
	public static JMenuItem CreateMenuItem(String label, String actionCommand, Action action, Icon icon)
	{
		return (JMenuItem) initItem(new JMenuItem(), label, actionCommand, action, icon);
	}

	public static JMenuItem CreateRadioButtonMenuItem(String label, String actionCommand, Action action, Icon icon)
	{
		return (JMenuItem) initItem(new JRadioButtonMenuItem(), label, actionCommand, action, icon);
	}

	public static JMenuItem CreateCheckBoxMenuItem(String label, String actionCommand, Action action, Icon icon, boolean selected)
	{
		JMenuItem mi = (JMenuItem) initItem(new JCheckBoxMenuItem(), label, actionCommand, action, icon);
		mi.setSelected(selected);
		return mi;
	}

	private static AbstractButton initItem(AbstractButton b, String label, String actionCommand, Action action, Icon icon)
	{
		if (action != null)
			b.setAction(action);
		b.setText(label);
		b.setIcon(icon);
		b.setActionCommand(actionCommand);
		return b;
	}

	public static JBFileChooser getJBFileChooser()
	{
		return new JBFileChooser();
	}

	// string and other utilities

	/**
	 * Splits s on white space; null gives an empty array.
	 */
	public static String[] tokenize(String s)
	{
		return tokenize(s, " \t\n\r\f");
	}

	/**
	 * Splits s as StringTokenizer does: no empty tokens. null gives an empty array.
	 */
	public static String[] tokenize(String s, String delimiters)
	{
		if (s == null) return new String[0];
		StringTokenizer st = new StringTokenizer(s, delimiters);
		String[] t = new String[st.countTokens()];
		for (int i = 0; i < t.length; i++)
			t[i] = st.nextToken();
		return t;
	}

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmptyString(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * @param c component used for the font metrics (may be null)
	 * @param monospacedOnly true to list only the fonts whose characters all have one width
	 * @return the font family names joined with separator, "" when there is none
	 */
	public static String GetAvailableFontList(Component c, boolean monospacedOnly, String separator)
	{
		if (c == null) c = new JLabel();
		StringBuilder buff = new StringBuilder();
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < names.length; i++)
		{
			if (monospacedOnly)
			{
				Font f = new Font(names[i], Font.PLAIN, 12);
				FontMetrics fm = c.getFontMetrics(f);
				if (f.canDisplayUpTo("iWm.") != -1 || fm.charWidth('i') != fm.charWidth('W')
						|| fm.charWidth('m') != fm.charWidth('.'))
					continue;
			}
			if (buff.length() > 0) buff.append(separator);
			buff.append(names[i]);
		}
		return buff.toString();
	}

	/**
	 * Asks for a font size, offering the predefined ones.
	 *
	 * @return the size typed or chosen, or null when the user cancels
	 * @throws NumberFormatException when the answer is not a positive integer
	 */
	public static String otherSize(Component parent, ArrayList predefinedSizeLabels, String currentSize)
	{
		JComboBox combo = new JComboBox(predefinedSizeLabels == null ? new Object[0] : predefinedSizeLabels.toArray());
		combo.setEditable(true);
		combo.setSelectedItem(currentSize);
		String text = UIConstant.UIResLoader.getResourceString("UIFactory.labelOtherSize");
		int r = JOptionPane.showConfirmDialog(parent, new Object[] {text, combo}, text,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (r != JOptionPane.OK_OPTION) return null;
		Object o = combo.getEditor().getItem();
		int size = Integer.parseInt(String.valueOf(o).trim());
		if (size < 1) throw new NumberFormatException("size " + size);
		return Integer.toString(size);
	}

	/**
	 * Parses accelerators like "C+T" or "A+F4": C is Ctrl, A Alt, S Shift, the last part the key.
	 *
	 * @return the key stroke, or null when the text does not parse
	 */
	public static KeyStroke parseKeyStroke(String accelerator)
	{
		if (accelerator == null) return null;
		String[] parts = accelerator.split("\\+", -1);
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < parts.length - 1; i++)
		{
			String m = parts[i].trim();
			if (m.equals("C")) buff.append("ctrl ");
			else if (m.equals("A")) buff.append("alt ");
			else if (m.equals("S")) buff.append("shift ");
			else return null;
		}
		String key = parts[parts.length - 1].trim().toUpperCase();
		if (key.length() == 0) return null;
		buff.append(key);
		try
		{
			return KeyStroke.getKeyStroke(buff.toString());
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
	}
}
