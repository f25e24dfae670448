/*
 * Stand-in for the print server administration panel (zenvizo.adt.printer): edits the ten
 * PrintServerConf properties for the JWT administration panel.
 */
package zenvizo.adt.printer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zenvizo.printer.AdtPrintServerDef;
import zenvizo.printer.PrintServerConf;

/**
 * Edits a print server configuration. Every change by the user fires the bound property
 * "printServerModif" with the new value Boolean.TRUE; loading a configuration fires nothing.
 */
public class PrintServerConfigPanel extends JPanel {
	private final JTextField printer = new JTextField(30);
	private final JTextField printCommand = new JTextField(30);
	private final JTextField printFilter = new JTextField(30);
	private final JTextField retry = new JTextField(30);
	private final JTextField readTimeout = new JTextField(30);
	private final JTextField temporaryPath = new JTextField(30);
	private final JTextField connectionURL = new JTextField(30);
	private final JCheckBox debug = new JCheckBox();
	private final JTextField characterSet = new JTextField(30);
	/** The server's stamp, shown read-only. */
	private final JTextField lastModified = new JTextField(30);
	private PrintServerConf conf;
	private boolean loading;

	/** @param conf the configuration to edit, or null for an empty one */
	public PrintServerConfigPanel(PrintServerConf conf) {
		super(new GridBagLayout());
		DocumentListener docListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		};
		String[] labels = { "Printer", "Print command", "Print filter", "Retries", "Read timeout (ms)",
				"Temporary path", "Connection URL", "Debug", "Character set", "Last modified" };
		JComponent[] comps = { printer, printCommand, printFilter, retry, readTimeout, temporaryPath,
				connectionURL, debug, characterSet, lastModified };
		GridBagConstraints cons = new GridBagConstraints();
		cons.insets = new Insets(2, 2, 2, 2);
		cons.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < comps.length; i++) {
			cons.gridy = i;
			cons.gridx = 0;
			cons.weightx = 0.0;
			cons.fill = GridBagConstraints.NONE;
			add(new JLabel(labels[i]), cons);
			cons.gridx = 1;
			cons.weightx = 1.0;
			cons.fill = GridBagConstraints.HORIZONTAL;
			add(comps[i], cons);
			if (comps[i] instanceof JTextField) ((JTextField)comps[i]).getDocument().addDocumentListener(docListener);
		}
		lastModified.setEditable(false);
		debug.addActionListener(e -> changed());
		setPrintServerConf(conf);
	}

	/** Shows conf (null clears the fields) without firing "printServerModif". */
	public void setPrintServerConf(PrintServerConf conf) {
		this.conf = conf;
		loading = true;
		printer.setText(conf == null ? "" : conf.getPrinter());
		printCommand.setText(conf == null ? "" : conf.getPrintCommand());
		printFilter.setText(conf == null ? "" : conf.getPrintFilter());
		retry.setText(conf == null ? "" : Integer.toString(conf.getRetry()));
		readTimeout.setText(conf == null ? "" : Integer.toString(conf.getReadTimeout()));
		temporaryPath.setText(conf == null ? "" : conf.getTemporaryPath());
		connectionURL.setText(conf == null ? "" : conf.getConnectionURL());
		debug.setSelected(conf != null && conf.getDebug());
		characterSet.setText(conf == null ? "" : conf.getCharacterSet());
		lastModified.setText(conf == null || conf.getLastModified() == 0 ? "" : new Date(conf.getLastModified()).toString());
		loading = false;
	}

	/** The edited configuration; a number that does not parse keeps the loaded value. */
	public PrintServerConf getPrintServerConf() {
		AdtPrintServerDef def = new AdtPrintServerDef();
		def.setPrinter(printer.getText());
		def.setPrintCommand(printCommand.getText());
		def.setPrintFilter(printFilter.getText());
		def.setRetry(number(retry, conf == null ? 0 : conf.getRetry()));
		def.setReadTimeout(number(readTimeout, conf == null ? 0 : conf.getReadTimeout()));
		def.setTemporaryPath(temporaryPath.getText());
		def.setConnectionURL(connectionURL.getText());
		def.setDebug(debug.isSelected());
		def.setCharacterSet(characterSet.getText());
		def.setLastModified(conf == null ? 0 : conf.getLastModified());
		return def;
	}

	private static int number(JTextField field, int old) {
		try {
			return Integer.parseInt(field.getText().trim());
		}
		catch (NumberFormatException ex) {
			return old;
		}
	}

	private void changed() {
		if (!loading) firePropertyChange("printServerModif", Boolean.FALSE, Boolean.TRUE);
	}
}
