package zenvizo.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Status bar of an application window: a read-only message field. Subclasses lay out their own
 * fields in initialize(), which the constructor calls.
 */
public class JBStatusBar extends JPanel {

	/**
	 * The message field, made by createStatusFld in initialize().
	 */
	protected JTextField statusFld;

	/**
	 * Width in columns of the message field.
	 */
	protected int len = 40;

	public JBStatusBar(boolean doubleBuffered) {
		super(doubleBuffered);
		initialize();
	}

	/**
	 * Builds the bar; here the message field alone.
	 */
	protected void initialize() {
		setLayout(new BorderLayout());
		statusFld = createStatusFld(len);
		add(statusFld, BorderLayout.CENTER);
	}

	protected JTextField createStatusFld(int len) {
		return new StatusField(this, len);
	}

	/**
	 * Shows text in the message field.
	 */
	public void setStatus(String text) {
		statusFld.setText(text);
		statusFld.setCaretPosition(0);
	}

	/**
	 * Read-only field that never takes the focus, with the background of its status bar.
	 */
	public static class StatusField extends JTextField {

		public StatusField(JBStatusBar owner, int columns) {
			super(columns);
			setEditable(false);
			setFocusable(false);
			setBackground(owner.getBackground());
		}
	}
}
