/*
 * Lays out a grid that edits one font of a model under keys prefixed "jbfont" or "prnfont": a name
 * from the available font list, a size picked or typed, and a plain or bold style. The terminal
 * mode adds buttons that open colour choosers for fgcolor and bgcolor. Each control writes its key
 * to the model when the user changes it.
 */
package zenvizo.ui;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Edits a font: its name (a monospaced family), size and style (plain or bold); for the terminal
 * font also the colours (fgcolor, bgcolor, stored as hex RGB).
 */
public class FontPreferencesPanel extends JPanel {

	/**
	 * Sizes offered; any other can be typed.
	 */
	private static final String[] SIZES = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24"};

	/**
	 * @param mode 1 for the terminal font (jbfont, jbfontsize, jbfontstyle), 2 for the printer
	 *            font (prnfont, prnfontsize, prnfontstyle).
	 */
	public FontPreferencesPanel(final PrefsModel model, int mode) {
		final String key = mode == 2 ? "prnfont" : "jbfont";
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(UIConstant.emptyBorder5);
		JPanel p = new JPanel(new JBGridLayout(mode == 2 ? 3 : 4, 2, 7, 3));

		final JComboBox names = new JComboBox(UIFactory.tokenize(UIFactory.GetAvailableFontList(this, true, "|"), "|"));
		// The name is selected before the listener is added, so showing the stored value writes
		// nothing back; a name not in this non-editable list leaves the first entry selected.
		names.setSelectedItem(model.getProperty(key));
		names.addActionListener(e -> model.setProperty(key, (String) names.getSelectedItem()));
		GeneralPreferences.addRow(p, "fontName", names);

		final JComboBox sizes = new JComboBox(SIZES);
		sizes.setEditable(true);
		sizes.setSelectedItem(model.getProperty(key + "size"));
		sizes.addActionListener(e -> {
			try {
				// A typed " 13 " is stored as "13"; non-numbers and sizes of zero or less are
				// ignored, keeping the old size.
				int n = Integer.parseInt(String.valueOf(sizes.getSelectedItem()).trim());
				if (n > 0) {
					model.setProperty(key + "size", Integer.toString(n));
				}
			} catch (NumberFormatException ex) {
			}
		});
		GeneralPreferences.addRow(p, "fontSize", sizes);

		// Any stored style but "bold" shows as plain.
		String current = "bold".equals(model.getProperty(key + "style")) ? "bold" : "plain";
		JPanel styles = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		ButtonGroup grp = new ButtonGroup();
		for (String style : new String[] {"plain", "bold"}) {
			JRadioButton rb = UIFactory.CreateRadioButton(GeneralPreferences.prefsString(style));
			rb.setActionCommand(style);
			rb.setSelected(style.equals(current));
			rb.addActionListener(e -> model.setProperty(key + "style", e.getActionCommand()));
			grp.add(rb);
			styles.add(rb);
		}
		GeneralPreferences.addRow(p, "fontStyle", styles);
		if (mode != 2) {
			JPanel colours = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			for (final String k : new String[] {"fgcolor", "bgcolor"}) {
				JButton b = UIFactory.CreateButton(GeneralPreferences.prefsString(k));
				b.addActionListener(e -> {
					Color c = null;
					try {
						// A stored "#FF8000" parses as hex FF8000; a missing or malformed value
						// leaves c null, so the chooser gets no starting colour.
						c = new Color(Integer.parseInt(model.getProperty(k).replace("#", ""), 16));
					} catch (Exception ex) {
					}
					c = JColorChooser.showDialog(this, GeneralPreferences.prefsString(k), c);
					if (c != null) {
						// Masking drops the alpha byte and %06X pads to six digits, so RGB(0, 128,
						// 255) is stored as "0080FF", without '#'; a cancelled chooser returns
						// null and changes nothing.
						model.setProperty(k, String.format("%06X", c.getRGB() & 0xFFFFFF));
					}
				});
				colours.add(b);
			}
			GeneralPreferences.addRow(p, "colours", colours);
		}
		add(p);
	}
}
