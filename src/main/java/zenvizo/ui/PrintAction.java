package zenvizo.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The print commands: "doprint" prints the application's view, "prsetup" opens the printer
 * preferences, and "printoutput" chooses the printer and page for the print output.
 */
public class PrintAction extends AbstractAction {

	private final JBToolAppli appli;

	public PrintAction(String name, JBToolAppli appli) {
		super(name);
		this.appli = appli;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("prsetup".equals(command)) {
			appli.showPrefs(command);
		} else if ("printoutput".equals(command)) {
			PrinterPreferencesPanel.choosePrinter(appli.getPrefsModel());
		} else {
			appli.doPrint();
		}
	}
}
