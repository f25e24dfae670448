package zenvizo.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer drawing in the table's font, bold in selected rows.
 */
public class BasicTableRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		Font font = table.getFont();
		if (font != null) setFont(isSelected ? font.deriveFont(Font.BOLD) : font);
		return this;
	}
}
