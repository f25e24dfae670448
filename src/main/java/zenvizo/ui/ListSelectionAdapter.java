package zenvizo.ui;

import javax.swing.AbstractButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables a button while the selection model (of a list or table) it listens to is not empty.
 */
public class ListSelectionAdapter implements ListSelectionListener {

	private final AbstractButton button;
	private final boolean single;

	public ListSelectionAdapter(AbstractButton button) {
		this(button, false);
	}

	/**
	 * @param single true to enable the button only when exactly one row is selected
	 */
	public ListSelectionAdapter(AbstractButton button, boolean single) {
		this.button = button;
		this.single = single;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel sm = (ListSelectionModel) e.getSource();
		boolean b = !sm.isSelectionEmpty();
		if (b && single) b = sm.getMinSelectionIndex() == sm.getMaxSelectionIndex();
		button.setEnabled(b);
	}
}
