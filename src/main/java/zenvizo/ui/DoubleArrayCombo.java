package zenvizo.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box over {label, value} pairs: each item is a String[2] shown by its label; element [1] is
 * the value.
 */
public class DoubleArrayCombo extends JComboBox {

	/**
	 * @param labels the shown labels
	 * @param values the values, in the same order as labels
	 * @param selectedValue the value of the item selected first; null (or no match) keeps the first
	 */
	public DoubleArrayCombo(String[] labels, String[] values, String selectedValue) {
		super(pairs(labels, values));
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Object label = (value instanceof Object[]) ? ((Object[]) value)[0] : value;
				// An empty label would give a row of no height.
				if (label == null || "".equals(label)) label = " ";
				return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
			}
		});
		if (selectedValue != null) setSelectedValue(selectedValue);
	}

	private static Object[] pairs(String[] labels, String[] values) {
		int n = Math.min(labels.length, values.length);
		Object[] items = new Object[n];
		for (int i = 0; i < n; i++) items[i] = new String[] { labels[i], values[i] };
		return items;
	}

	/**
	 * Selects the item whose value equals value; nothing changes when none does.
	 */
	public void setSelectedValue(String value) {
		for (int i = 0; i < getItemCount(); i++) {
			String[] item = (String[]) getItemAt(i);
			if (value == null ? item[1] == null : value.equals(item[1])) {
				setSelectedIndex(i);
				return;
			}
		}
	}
}
