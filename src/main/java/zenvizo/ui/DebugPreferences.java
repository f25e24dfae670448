package zenvizo.ui;

import java.awt.Frame;

/**
 * Dialog with the trace settings (debug and debugFlag) of a connection model.
 */
public class DebugPreferences extends GeneralPreferences {

	public DebugPreferences(PrefsModel connPrefs, Frame owner) {
		super(owner, "Preferences", false);
		spModel = connPrefs;
		prefsModel = (PrefsModel) connPrefs.clone();
		prefsModel.setChanged(false);
		prefsModel.addPropertyChangeListener(this);
		container = createContainer();
		getTabbedPane().addTab(getResourceString("title12"), null, new DebugPreferencesPanel(prefsModel));
		getContentPane().add(container);
		pack();
		centerDialog();
	}
}
