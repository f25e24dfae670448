package zenvizo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Registered on an Action, keeps a button (or menu item) in step with the action's enabled state
 * and name. A button showing only an icon gets no text. The icon is left alone: a toolbar button
 * keeps its 24-pixel icon when menus put their small icon on a shared Action.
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
		}
		button.repaint();
	}
}
