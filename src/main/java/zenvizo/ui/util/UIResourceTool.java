package zenvizo.ui.util;

import javax.swing.ImageIcon;

/**
 * Source of the texts and icons of menu bars and toolbars.
 */
public interface UIResourceTool {

	/**
	 * @return the text for key, or null when there is none.
	 */
	String getResourceString(String key);

	/**
	 * @return the icon for key, or null when there is none.
	 */
	ImageIcon getImageIcon(String key);
}
