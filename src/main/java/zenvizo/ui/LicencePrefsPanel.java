/*
 * Builds a one-row grid panel with a text field for the model's "licenseServer" setting, and
 * registers through GeneralPreferences.onEdit a callback that copies the field's text into the
 * model.
 */
package zenvizo.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Edits the URL of the licence server (the "licenseServer" setting).
 */
public class LicencePrefsPanel extends JPanel {

	public LicencePrefsPanel(final PrefsModel model) {
		super(new JBGridLayout(1, 2, 7, 3));
		setBorder(UIConstant.emptyBorder5);
		// The field starts from getProperty, so a session value for licenseServer shows in place
		// of the stored one.
		final JTextField tf = UIFactory.CreateTextField(model.getProperty("licenseServer"), 30);
		GeneralPreferences.onEdit(tf, () -> model.setProperty("licenseServer", tf.getText()));
		GeneralPreferences.addRow(this, "licenseServer", tf);
	}
}
