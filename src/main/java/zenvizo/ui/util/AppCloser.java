package zenvizo.ui.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import zenvizo.ui.JBToolAppli;

/**
 * Window listener for an application frame that does not close by itself: closing the window asks
 * the application to exit, and the application decides.
 */
public class AppCloser extends WindowAdapter {

	private final JBToolAppli appli;

	public AppCloser(JBToolAppli appli) {
		this.appli = appli;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		appli.exit();
	}
}
