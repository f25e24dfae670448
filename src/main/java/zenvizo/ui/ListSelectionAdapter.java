package zenvizo.ui;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables a button while the list (or table) selection it listens to is not empty.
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
		Object src = e.getSource();
		ListSelectionModel sm = (src instanceof JList) ? ((JList) src).getSelectionModel() : (ListSelectionModel) src;
		boolean b = !sm.isSelectionEmpty();
		if (b && single) b = sm.getMinSelectionIndex() == sm.getMaxSelectionIndex();
		button.setEnabled(b);
	}
}
