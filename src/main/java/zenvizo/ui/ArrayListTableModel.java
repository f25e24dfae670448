package zenvizo.ui;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per element of a list. The column names come from initColname, which
 * the constructors call; subclasses set colName there and override getValueAt, setValueAt,
 * getColumnClass and isCellEditable. By default there is one column showing the element itself.
 */
public class ArrayListTableModel extends AbstractTableModel {

	protected ArrayList dataList;
	protected String[] colName;
	protected Class elementClass;

	/**
	 * Rows are a copy of elements; null gives no rows.
	 */
	public ArrayListTableModel(Object[] elements, Class elementClass) {
		this(elements == null ? new ArrayList() : new ArrayList(Arrays.asList(elements)), elementClass);
	}

	/**
	 * Rows are the list itself (not a copy); null gives a new empty list.
	 */
	public ArrayListTableModel(ArrayList list, Class elementClass) {
		dataList = (list != null) ? list : new ArrayList();
		this.elementClass = elementClass;
		initColname();
	}

	/** Sets colName. */
	public void initColname() {
		colName = new String[] { elementClass == null ? "" : elementClass.getSimpleName() };
	}

	@Override
	public int getRowCount() {
		return dataList.size();
	}

	@Override
	public int getColumnCount() {
		return (colName == null) ? 0 : colName.length;
	}

	@Override
	public String getColumnName(int col) {
		return colName[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return dataList.get(row);
	}

	@Override
	public Class getColumnClass(int col) {
		return (elementClass == null) ? Object.class : elementClass;
	}

	public ArrayList getDataList() {
		return dataList;
	}

	/** Appends obj as the last row; null appends a new element of the element class. */
	public void addElement(Object obj) {
		if (obj == null && elementClass != null) {
			try { obj = elementClass.newInstance(); } catch (Exception ex) { }
		}
		dataList.add(obj);
		int row = dataList.size() - 1;
		fireTableRowsInserted(row, row);
	}

	public void setElement(int row, Object obj) {
		dataList.set(row, obj);
		fireTableRowsUpdated(row, row);
	}

	/** Removes the given rows, in any order; indexes out of range are skipped. */
	public void removeElements(int[] rows) {
		if (rows == null) return;
		int[] sorted = rows.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			int row = sorted[i];
			if (row < 0 || row >= dataList.size() || (i < sorted.length - 1 && row == sorted[i + 1])) continue;
			dataList.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}
}
