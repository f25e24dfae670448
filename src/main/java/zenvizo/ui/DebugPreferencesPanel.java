/*
 * Lays out a three-row grid that edits a model's trace settings, writing each change straight to
 * the model: a checkbox for debugFlag, and file and level fields that are parsed from the debug
 * value and joined back into it.
 */
package zenvizo.ui;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Trace settings: "debugFlag" switches the trace on, and "debug" names its target as
 * "file:&lt;file&gt;#&lt;level&gt;".
 */
public class DebugPreferencesPanel extends JPanel {

	public DebugPreferencesPanel(final PrefsModel model) {
		super(new JBGridLayout(3, 2, 7, 3));
		setBorder(UIConstant.emptyBorder5);
		final JCheckBox on = UIFactory.CreateCheckBox(GeneralPreferences.prefsString("traceOn"));
		on.setSelected(model.getBooleanValue("debugFlag", false));
		on.addActionListener(e -> model.setProperty("debugFlag", Boolean.toString(on.isSelected())));
		// The strut fills the label column of the first row so the checkbox lines up under the
		// fields.
		add(Box.createHorizontalStrut(1));
		add(on);

		String file = "", level = "1023";
		String debug = model.getProperty("debug");
		if (debug != null) {
			if (debug.startsWith("file:")) {
				debug = debug.substring(5);
			}
			// Example: "file:trace.log#7" loses its prefix, then splits at the last '#' into file
			// "trace.log" and level "7"; with no '#' the whole rest is the file and the level
			// stays "1023".
			int i = debug.lastIndexOf('#');
			file = i < 0 ? debug : debug.substring(0, i);
			if (i >= 0) {
				level = debug.substring(i + 1);
			}
		}
		final JTextField fileFld = UIFactory.CreateTextField(file, 25);
		final JTextField levelFld = UIFactory.CreateTextField(level, 6);
		Runnable write = () -> model.setProperty("debug", "file:" + fileFld.getText().trim() + "#" + levelFld.getText().trim());
		GeneralPreferences.onEdit(fileFld, write);
		GeneralPreferences.onEdit(levelFld, write);
		GeneralPreferences.addRow(this, "traceFile", fileFld);
		GeneralPreferences.addRow(this, "traceLevel", levelFld);
	}
}
