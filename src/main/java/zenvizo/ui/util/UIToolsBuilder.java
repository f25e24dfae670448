package zenvizo.ui.util;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

/**
 * Holds the descriptions menu bars and toolbars are built from. The maps are kept by reference, so
 * later changes made by the application are seen.
 * <ul>
 * <li>menuItems: "&lt;menu&gt;Menu" and toolbar descriptions, space-separated keys ("-" a separator,
 * "!key" a check box, "key$C+T" an accelerator) or '|'-separated names (font lists).</li>
 * <li>actionKeys: "&lt;key&gt;Action" = "actionName [actionCommand]"; without an entry both are the key.</li>
 * <li>commands: actionName to Action.</li>
 * <li>itemsGroups: "&lt;menu&gt;Group" = the keys of the menu's radio items.</li>
 * </ul>
 */
public class UIToolsBuilder {

	private final HashMap<String,String> menuItems, actionKeys, itemsGroups;
	private final HashMap<Object,Action> commands;

	/**
	 * The Swing text actions cut, copy and paste are added to commands under their names
	 * (cut-to-clipboard...) when missing; they act on the text field that has the focus.
	 */
	public UIToolsBuilder(HashMap<String,String> menuItems, HashMap<String,String> actionKeys,
			HashMap<Object,Action> commands, HashMap<String,String> itemsGroups) {
		this.menuItems = menuItems;
		this.actionKeys = actionKeys;
		this.commands = commands;
		this.itemsGroups = itemsGroups;
		Action[] edit = {new DefaultEditorKit.CutAction(), new DefaultEditorKit.CopyAction(),
				new DefaultEditorKit.PasteAction()};
		for (Action a : edit) {
			if (!commands.containsKey(a.getValue(Action.NAME))) {
				commands.put(a.getValue(Action.NAME), a);
			}
		}
	}

	/**
	 * @return the description stored under key in menuItems, or null.
	 */
	public String getDescription(String key) {
		return menuItems.get(key);
	}

	/**
	 * Splits a description: on '|' when it holds one (names may contain spaces), else on spaces.
	 */
	public String[] getKeys(String description) {
		if (description == null || description.indexOf('|') < 0) {
			return UIFactory.tokenize(description);
		}
		String[] keys = UIFactory.tokenize(description, "|");
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keys[i].trim();
		}
		return keys;
	}

	/**
	 * @return true when key is one of the radio items listed in "&lt;menuKey&gt;Group".
	 */
	public boolean isInGroup(String menuKey, String key) {
		for (String k : getKeys(itemsGroups.get(menuKey + "Group"))) {
			if (k.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return {actionName, actionCommand} for key, read from "&lt;key&gt;Action".
	 */
	public String[] getActionDescription(String key) {
		String desc = actionKeys.get(key + "Action");
		if (desc == null) {
			return new String[] {key, key};
		}
		int i = desc.indexOf(' ');
		if (i < 0) {
			return new String[] {desc, desc};
		}
		return new String[] {desc.substring(0, i), desc.substring(i + 1)};
	}

	/**
	 * @return the Action stored under actionName, or null.
	 */
	public Action getAction(String actionName) {
		return commands.get(actionName);
	}
}
