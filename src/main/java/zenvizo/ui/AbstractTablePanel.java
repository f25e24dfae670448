package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * A table with a bar of add, duplicate, edit and remove buttons. The buttons send the commands
 * "add", "duplicate", "edit" and "remove" to the model adapter, which calls the methods of the
 * same names; subclasses write them (and may override the create...Button methods) for their
 * elements.
 */
public abstract class AbstractTablePanel extends JPanel {

	private static final int ADD = 1, DUPLICATE = 2, EDIT = 4, REMOVE = 8;

	/** Dispatches the button commands; made by getNewTableModelAdapter on first need. */
	protected ActionListener modelAdapter;

	private final JTable table;
	private final ArrayListTableModel tableModel;

	/**
	 * @param buttons the buttons shown, a sum of 1 add, 2 duplicate, 4 edit, 8 remove
	 * @param barPosition where the button bar goes: SwingConstants.TOP, LEFT, BOTTOM or RIGHT
	 */
	public AbstractTablePanel(JTable table, ArrayListTableModel model, int buttons, int barPosition) {
		super(new BorderLayout(5, 5));
		this.table = table;
		this.tableModel = model;
		boolean vertical = barPosition == SwingConstants.LEFT || barPosition == SwingConstants.RIGHT;
		JPanel group = new JPanel(vertical ? new GridLayout(0, 1, 5, 5) : new GridLayout(1, 0, 5, 5));
		if ((buttons & ADD) != 0) group.add(createButton("UIFactory.labelAdd", "add", false));
		if ((buttons & DUPLICATE) != 0) group.add(createButton("UIFactory.labelDuplicate", "duplicate", true));
		if ((buttons & EDIT) != 0) group.add(createEditButton());
		if ((buttons & REMOVE) != 0) group.add(createDeleteButton());
		JPanel bar = new JPanel(vertical ? new BorderLayout() : new FlowLayout(FlowLayout.RIGHT, 0, 0));
		bar.add(group, vertical ? BorderLayout.NORTH : null);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(bar, barPosition == SwingConstants.TOP ? BorderLayout.NORTH
				: barPosition == SwingConstants.LEFT ? BorderLayout.WEST
				: barPosition == SwingConstants.RIGHT ? BorderLayout.EAST : BorderLayout.SOUTH);
	}

	/**
	 * The label of key in the UI resources (null when missing).
	 */
	protected String getResourceString(String key) {
		return UIConstant.UIResLoader.getResourceString(key);
	}

	/**
	 * Creates the adapter that calls add, edit, duplicate or remove for the button commands.
	 */
	protected ActionListener getNewTableModelAdapter() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				if ("add".equals(cmd)) add(table, tableModel);
				else if ("edit".equals(cmd)) edit(table, tableModel);
				else if ("duplicate".equals(cmd)) duplicate(table, tableModel);
				else if ("remove".equals(cmd)) remove(table, tableModel);
			}
		};
	}

	/** The edit button, enabled while rows are selected. */
	public JButton createEditButton() {
		return createButton("UIFactory.labelEdit", "edit", true);
	}

	/** The remove button, enabled while rows are selected. */
	public JButton createDeleteButton() {
		return createButton("UIFactory.labelRemove", "remove", true);
	}

	private JButton createButton(String labelKey, String command, boolean needsSelection) {
		if (modelAdapter == null) modelAdapter = getNewTableModelAdapter();
		JButton btn = UIFactory.CreateButton(getResourceString(labelKey));
		btn.setActionCommand(command);
		btn.addActionListener(modelAdapter);
		if (needsSelection) {
			btn.setEnabled(false);
			table.getSelectionModel().addListSelectionListener(new ListSelectionAdapter(btn));
		}
		return btn;
	}

	/** Called by the "add" button. */
	public abstract void add(JTable table, ArrayListTableModel model);

	/** Called by the "edit" button. */
	public abstract void edit(JTable table, ArrayListTableModel model);

	/** Called by the "remove" button. */
	public abstract void remove(JTable table, ArrayListTableModel model);

	/** Called by the "duplicate" button. */
	public abstract void duplicate(JTable table, ArrayListTableModel model);
}
