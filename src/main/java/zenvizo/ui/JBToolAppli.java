package zenvizo.ui;

import java.awt.Component;

/**
 * An application window's panel, as the library's actions and window listener call it back.
 */
public interface JBToolAppli {

	/**
	 * @return the component that owns the dialogs the library opens for this application.
	 */
	Component getInstance();

	/**
	 * @return the preference model the application saves.
	 */
	PrefsModel getPrefsModel();

	/**
	 * Takes over the values of a preference model, for example one read from a file.
	 */
	void setPrefsModel(PrefsModel model);

	/**
	 * Shows the preference dialog that the command names.
	 */
	void showPrefs(String command);

	/**
	 * Prints the application's main view.
	 */
	void doPrint();

	void showAbout();

	/**
	 * Closes the application, after a confirmation when work would be lost.
	 */
	void exit();

	/**
	 * @return the name of the application's help set, or null when it has none.
	 */
	String getHelpsetName();
}
