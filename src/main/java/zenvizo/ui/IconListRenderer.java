package zenvizo.ui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.DefaultListCellRenderer;

/**
 * List cell renderer that shows the same icon in front of every cell.
 */
public class IconListRenderer extends DefaultListCellRenderer {

	private ImageIcon cellIcon;

	/**
	 * @param icon the cell icon, may be null
	 */
	public IconListRenderer(ImageIcon icon) {
		setIcon(icon);
	}

	/**
	 * Sets the icon shown in every cell.
	 */
	public void setIcon(ImageIcon icon) {
		cellIcon = icon;
		super.setIcon(icon);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (cellIcon != null) super.setIcon(cellIcon);
		return this;
	}
}
