package zenvizo.ui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Shows a file chooser, starting from the file named in a text field, and writes the chosen path
 * into that field.
 */
public class BrowseAction extends AbstractAction {

	private final JTextField target;
	private final JFileChooser chooser;

	public BrowseAction(JTextField target, JFileChooser chooser) {
		this.target = target;
		this.chooser = chooser;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String path = target.getText();
		if (path != null && !path.trim().isEmpty()) chooser.setSelectedFile(new File(path.trim()));
		// A null approve text keeps the chooser's own dialog type.
		if (chooser.showDialog(target, null) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
			target.setText(chooser.getSelectedFile().getPath());
	}
}
