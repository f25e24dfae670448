package zenvizo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Registered on an Action, keeps a button (or menu item) in step with the action's enabled state,
 * name and icon. A button showing only an icon gets no text.
 */
public class ActionChangedListener implements PropertyChangeListener {

	private final AbstractButton button;

	public ActionChangedListener(AbstractButton button) {
		this.button = button;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if ("enabled".equals(name)) {
			button.setEnabled(Boolean.TRUE.equals(e.getNewValue()));
		} else if (Action.NAME.equals(name)) {
			String text = button.getText();
			if (button.getIcon() == null || (text != null && !text.isEmpty())) button.setText((String) e.getNewValue());
		} else if (Action.SMALL_ICON.equals(name)) {
			button.setIcon((Icon) e.getNewValue());
		}
		button.repaint();
	}
}
