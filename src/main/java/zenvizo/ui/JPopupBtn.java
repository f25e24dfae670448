package zenvizo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Button that shows a popup menu at its right side when pressed.
 */
public class JPopupBtn extends JButton {

	public JPopupBtn(Icon icon, final JPopupMenu popup) {
		super(icon);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popup.show(JPopupBtn.this, getWidth(), 0);
			}
		});
	}
}
