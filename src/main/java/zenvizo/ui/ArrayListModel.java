package zenvizo.ui;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * List model over an ArrayList. The list is wrapped, not copied: what is added or removed through
 * the model is in the list that getList returns.
 */
public class ArrayListModel extends AbstractListModel {

	private final ArrayList list;

	/**
	 * @param list the list shown; null gives an empty list
	 */
	public ArrayListModel(ArrayList list) {
		this.list = (list != null) ? list : new ArrayList();
	}

	@Override
	public int getSize() {
		return list.size();
	}

	@Override
	public Object getElementAt(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public Object get(int index) {
		return list.get(index);
	}

	/** Appends obj. */
	public void add(Object obj) {
		list.add(obj);
		int i = list.size() - 1;
		fireIntervalAdded(this, i, i);
	}

	/** Removes the first element equal to obj, if any. */
	public void remove(Object obj) {
		int i = list.indexOf(obj);
		if (i != -1) remove(i);
	}

	public void remove(int index) {
		list.remove(index);
		fireIntervalRemoved(this, index, index);
	}

	public ArrayList getList() {
		return list;
	}
}
