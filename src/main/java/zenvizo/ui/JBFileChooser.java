package zenvizo.ui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The application's file chooser, opening in the current directory. A filter added is made the
 * current one.
 */
public class JBFileChooser extends JFileChooser {

	public JBFileChooser() {
		super(System.getProperty("user.dir"));
	}

	public void addChoosableFileFilter(FileFilter filter) {
		super.addChoosableFileFilter(filter);
		setFileFilter(filter);
	}
}
