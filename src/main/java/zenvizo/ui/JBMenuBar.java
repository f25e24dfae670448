package zenvizo.ui;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import zenvizo.ui.util.UIFactory;
import zenvizo.ui.util.UIResourceTool;
import zenvizo.ui.util.UIToolsBuilder;

/**
 * Menu bar built from the builder's "&lt;key&gt;Menu" descriptions, whose items a subclass creates.
 * Menus and items are registered by key; menu labels are "&lt;key&gt;Name" from the resource tool.
 */
public abstract class JBMenuBar extends JMenuBar implements PropertyChangeListener {

	private final UIResourceTool tool;
	private final UIToolsBuilder builder;
	private final Map<String,JMenu> menus = new HashMap<String,JMenu>();
	private final Map<String,JMenuItem> items = new HashMap<String,JMenuItem>();

	public JBMenuBar(UIResourceTool tool, UIToolsBuilder builder) {
		this.tool = tool;
		this.builder = builder;
	}

	/**
	 * Adds one menu per space-separated key; keys without a description are skipped.
	 */
	public void createMenus(String menuKeys) {
		for (String key : UIFactory.tokenize(menuKeys)) {
			JMenu menu = createMenuByKey(key);
			if (menu != null) {
				add(menu);
			}
		}
	}

	/**
	 * Builds the menu described by "&lt;key&gt;Menu", or returns null when there is no description.
	 * An item whose key has its own description becomes a submenu; an item listed in
	 * "&lt;key&gt;Group" becomes a radio item of one button group; "!item" is a check box and the
	 * text after '$' an accelerator. Each item comes from createMenuItem(key, what, accelerator).
	 */
	public JMenu createMenuByKey(String key) {
		String desc = builder.getDescription(key + "Menu");
		if (desc == null) {
			return null;
		}
		String label = getMenuItemName(key);
		JMenu menu = new JMenu(label != null ? label : key);
		menus.put(key, menu);
		ButtonGroup group = null;
		for (String item : builder.getKeys(desc)) {
			if (item.equals("-")) {
				menu.addSeparator();
				continue;
			}
			int what = 0;
			String accelerator = null;
			if (item.startsWith("!")) {
				what = 2;
				item = item.substring(1);
			}
			int i = item.indexOf('$');
			if (i >= 0) {
				accelerator = item.substring(i + 1);
				item = item.substring(0, i);
			}
			if (builder.getDescription(item + "Menu") != null) {
				menu.add(createMenuByKey(item));
				continue;
			}
			if (what == 0 && builder.isInGroup(key, item)) {
				what = 1;
			}
			JMenuItem mi = createMenuItem(item, what, accelerator);
			if (mi != null) {
				menu.add(mi);
				if (what == 1) {
					if (group == null) {
						group = new ButtonGroup();
					}
					group.add(mi);
				}
			}
		}
		return menu;
	}

	/**
	 * Creates the item for key: what 0 normal, 1 radio, 2 check box; accelerator as written after
	 * '$' ("C+T"), or null. The item is registered in getItemsMap().
	 */
	public abstract JMenuItem createMenuItem(String key, int what, String accelerator);

	/**
	 * @return the menu created for key (submenus included), or null.
	 */
	public JMenu getMenu(String key) {
		return menus.get(key);
	}

	/**
	 * @return the item created for key, or null.
	 */
	public JMenuItem getMenuItem(String key) {
		return items.get(key);
	}

	/**
	 * @return the first item of menu whose action command is actionCommand, or null.
	 */
	public JMenuItem getMenuItemByCommand(JMenu menu, String actionCommand) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem mi = menu.getItem(i);
			if (mi != null && actionCommand.equals(mi.getActionCommand())) {
				return mi;
			}
		}
		return null;
	}

	/**
	 * Selects the first item of menu whose text is itemText.
	 *
	 * @return false when there is no such item.
	 */
	public boolean selectItem(JMenu menu, String itemText) {
		for (int i = 0; itemText != null && i < menu.getItemCount(); i++) {
			JMenuItem mi = menu.getItem(i);
			if (mi != null && itemText.equals(mi.getText())) {
				mi.setSelected(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the map of the items by key.
	 */
	public Map<String,JMenuItem> getItemsMap() {
		return items;
	}

	public UIResourceTool getResourceTool() {
		return tool;
	}

	/**
	 * @return the "&lt;key&gt;Name" text, or null.
	 */
	public String getMenuItemName(String key) {
		return getResourceString(key + "Name");
	}

	/**
	 * @return the text of key from the resource tool, or null.
	 */
	public String getResourceString(String key) {
		return tool == null ? null : tool.getResourceString(key);
	}
}
