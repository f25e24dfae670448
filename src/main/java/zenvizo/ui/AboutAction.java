package zenvizo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the application's about box.
 */
public class AboutAction extends AbstractAction {

	private final JBToolAppli appli;

	/**
	 * @param parent the component the action belongs to; the application places its about box
	 *            itself, so it is not used.
	 */
	public AboutAction(String name, JBToolAppli appli, Component parent) {
		super(name);
		this.appli = appli;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		appli.showAbout();
	}
}
