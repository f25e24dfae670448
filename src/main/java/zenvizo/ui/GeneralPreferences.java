package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Tabbed preference dialog with OK, Cancel and Apply. The tabs edit prefsModel, a working copy of
 * spModel; applyChange copies the edits back. Any change of a model it listens to enables Apply.
 */
public class GeneralPreferences extends JBPrefs implements PropertyChangeListener {

	/**
	 * The caller's model.
	 */
	protected PrefsModel spModel;

	/**
	 * The working copy the tabs edit.
	 */
	protected PrefsModel prefsModel;

	private JTabbedPane tabs;

	public GeneralPreferences(Frame owner, String title, boolean onScreen) {
		super(owner, title, onScreen);
	}

	/**
	 * @return the dialog content: the tabbed pane above the OK, Cancel and Apply buttons.
	 */
	protected JPanel createContainer() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(UIConstant.emptyBorder5);
		tabs = UIFactory.CreateTabbedPane();
		p.add(tabs, BorderLayout.CENTER);
		p.add(createButtonPanel(7), BorderLayout.SOUTH);
		return p;
	}

	/**
	 * @return the tabbed pane, null before createContainer.
	 */
	protected JTabbedPane getTabbedPane() {
		return tabs;
	}

	/**
	 * @return the "Preferences." + key text of the UI bundle, or null.
	 */
	protected String getResourceString(String key) {
		return prefsString(key);
	}

	protected JPanel createFontPanel(int mode) {
		return new FontPreferencesPanel(prefsModel, mode);
	}

	protected JPanel createPrinterPanel() {
		return new PrinterPreferencesPanel(prefsModel);
	}

	/**
	 * @return the caller's model, which holds the edits once the dialog is validated.
	 */
	public PrefsModel getPrefsModel() {
		return spModel;
	}

	/**
	 * Copies into spModel the properties of prefsModel that differ, once prefsModel has changed.
	 */
	@Override
	public boolean applyChange() {
		if (prefsModel != null && prefsModel.getChanged()) {
			for (Enumeration en = prefsModel.propertyNames(); en.hasMoreElements();) {
				String k = (String) en.nextElement();
				String v = prefsModel.getProperty(k);
				if (v != null && !v.equals(spModel.getProperty(k))) {
					spModel.setProperty(k, v);
				}
			}
			for (Enumeration en = prefsModel.volatileKeys(); en.hasMoreElements();) {
				String k = (String) en.nextElement();
				Object v = prefsModel.getVolatileProperty(k);
				if (v != spModel.getVolatileProperty(k)) {
					spModel.setVolatileProperty(k, v);
				}
			}
			prefsModel.setChanged(false);
		}
		return true;
	}

	/**
	 * Enables Apply.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (apply != null) {
			apply.setEnabled(true);
		}
	}

	/**
	 * @return the "Preferences." + key text of the UI bundle, or null.
	 */
	static String prefsString(String key) {
		return UIConstant.UIResLoader.getResourceString("Preferences." + key);
	}

	/**
	 * Adds to a two-column grid the right-aligned "Preferences." + labelKey label, then field.
	 */
	static void addRow(JPanel p, String labelKey, JComponent field) {
		JLabel lab = UIFactory.CreateLabel(prefsString(labelKey));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		p.add(lab);
		p.add(field);
	}

	/**
	 * Runs write after each insertion or removal in field.
	 */
	static void onEdit(JTextComponent field, final Runnable write) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				write.run();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				write.run();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}
}
