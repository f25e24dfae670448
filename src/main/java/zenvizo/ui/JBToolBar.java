package zenvizo.ui;

import javax.swing.JToolBar;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Toolbar that tells whether it is floating in its own window.
 */
public class JBToolBar extends JToolBar {

	/**
	 * @return true while the bar is dragged out of its container.
	 */
	public boolean toolBarIsFloating() {
		ToolBarUI ui = getUI();
		return ui instanceof BasicToolBarUI && ((BasicToolBarUI) ui).isFloating();
	}
}
