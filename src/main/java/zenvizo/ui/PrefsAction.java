package zenvizo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import zenvizo.ui.util.UIFactory;

/**
 * The preference commands: "openprefs" reads a preference file into the application, "saveprefs"
 * writes the application's preferences to a file, and any other command opens the preference
 * dialog of that name through the application's showPrefs.
 */
public class PrefsAction extends AbstractAction {

	private final JBToolAppli appli;
	private final String command;
	private final File initialDir;
	private JBFileChooser chooser;

	/**
	 * @param nameAndCommand "name [command]": the action name, and the command used when the
	 *            event carries none (the name itself when absent).
	 * @param initialDir the folder the file chooser opens first, or null for its default.
	 */
	public PrefsAction(String nameAndCommand, JBToolAppli appli, File initialDir) {
		super(UIFactory.tokenize(nameAndCommand)[0]);
		int i = nameAndCommand.indexOf(' ');
		this.command = i < 0 ? nameAndCommand : nameAndCommand.substring(i + 1).trim();
		this.appli = appli;
		this.initialDir = initialDir;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand() != null ? e.getActionCommand() : command;
		if (cmd.equals("openprefs")) {
			File f = chooseFile(false);
			if (f != null) {
				// The file keeps its keys under the prefix of the model that stored it.
				PrefsModel model = new PrefsModel(f, null, null);
				model.setPrefix(appli.getPrefsModel().getPrefix());
				appli.setPrefsModel(model);
			}
		} else if (cmd.equals("saveprefs")) {
			File f = chooseFile(true);
			if (f != null) {
				if (f.getName().indexOf('.') < 0) {
					f = new File(f.getPath() + ".properties");
				}
				// A copy is written; the model keeps storing to its own file.
				PrefsModel model = appli.getPrefsModel();
				File own = model.getPropertiesFile();
				model.setPropertiesFile(f);
				model.store();
				model.setPropertiesFile(own);
			}
		} else {
			appli.showPrefs(cmd);
		}
	}

	/**
	 * @return the file chosen in an open or save dialog, or null when cancelled.
	 */
	private File chooseFile(boolean save) {
		if (chooser == null) {
			chooser = UIFactory.getJBFileChooser();
			if (initialDir != null) {
				chooser.setCurrentDirectory(initialDir);
			}
			chooser.setFileFilter(new SimpleFilter("properties", "Preference files"));
		}
		Component parent = appli.getInstance();
		int r = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		return r == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
