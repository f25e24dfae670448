package zenvizo.ui;

import javax.swing.JFileChooser;

/**
 * The application's file chooser, opening in the current directory.
 */
public class JBFileChooser extends JFileChooser {

	public JBFileChooser() {
		super(System.getProperty("user.dir"));
	}
}
