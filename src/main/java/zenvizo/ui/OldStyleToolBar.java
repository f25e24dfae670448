package zenvizo.ui;

import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import zenvizo.ui.util.UIFactory;
import zenvizo.ui.util.UIResourceTool;
import zenvizo.ui.util.UIToolsBuilder;

/**
 * Toolbar of icon buttons built from a description of keys. A button shows "&lt;key&gt;24Icon"
 * (its "&lt;key&gt;Name" text, or the key, when there is no icon) with the tooltip "&lt;key&gt;Tip",
 * and fires the Action the builder gives for the key, with its action command.
 */
public class OldStyleToolBar extends JBToolBar implements PropertyChangeListener {

	private final UIResourceTool tool;
	private final UIToolsBuilder builder;
	private final Map<String,AbstractButton> tools = new HashMap<String,AbstractButton>();

	/**
	 * @param floatable true if the bar can be dragged out into its own window.
	 */
	public OldStyleToolBar(UIResourceTool tool, UIToolsBuilder builder, boolean floatable) {
		this.tool = tool;
		this.builder = builder;
		setFloatable(floatable);
		setRollover(true);
	}

	/**
	 * Adds the tools of a space-separated description: "-" is a separator and "|" a glue that
	 * pushes the following tools to the far end.
	 */
	public void createTools(String description) {
		for (String key : UIFactory.tokenize(description)) {
			if (key.equals("-")) {
				addSeparator();
			} else if (key.equals("|")) {
				add(Box.createHorizontalGlue());
			} else {
				createToolbarButton(key, true);
			}
		}
	}

	/**
	 * @return the button created for key, or null.
	 */
	public AbstractButton getTool(String key) {
		return tools.get(key);
	}

	/**
	 * Creates the button of key and registers it for getTool. A key without an Action gives a
	 * disabled button.
	 *
	 * @param add true to add the button to this bar as well.
	 */
	public Component createToolbarButton(String key, boolean add) {
		ImageIcon icon = getImageIcon(key + "24Icon");
		JButton btn;
		if (icon != null) {
			btn = new JButton(icon);
		} else {
			String label = getResourceString(key + "Name");
			btn = UIFactory.CreateButton(label != null ? label : key);
		}
		btn.setMargin(new Insets(0, 0, 0, 0));
		btn.setRequestFocusEnabled(false);
		String[] action = builder.getActionDescription(key);
		btn.setActionCommand(action[1]);
		btn.setToolTipText(getResourceString(key + "Tip"));
		Action a = builder.getAction(action[0]);
		if (a != null) {
			btn.addActionListener(a);
			btn.setEnabled(a.isEnabled());
			a.addPropertyChangeListener(new ActionChangedListener(btn));
		} else {
			btn.setEnabled(false);
		}
		tools.put(key, btn);
		if (add) {
			add(btn);
		}
		return btn;
	}

	/**
	 * @return the icon of key from the resource tool, or null.
	 */
	public ImageIcon getImageIcon(String key) {
		return tool == null ? null : tool.getImageIcon(key);
	}

	/**
	 * @return the text of key from the resource tool, or null.
	 */
	public String getResourceString(String key) {
		return tool == null ? null : tool.getResourceString(key);
	}

	/**
	 * Lays the bar out again, as a change may have given a tool another icon or text.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		revalidate();
		repaint();
	}
}
