/*
 * Builds a dialog with three tabs for one connection entry: connection properties, credential maps
 * and control settings with key bindings. Text fields and check boxes write edits straight into
 * the shared PrefsModel through TerminalPrefsAdapter, and model property changes call back into
 * okEnabler to decide whether OK is usable. The two tables edit private lists seeded from the
 * StructContainer, with small nested dialogs for single rows. applyChange assembles connectionURL
 * from the protocol, host, port and path properties, then copies both lists back into the
 * container. Key bindings are stored as "code:value" strings using "@x" codes, which two static
 * maps translate to and from labels such as "<F1>" for display and editing. When what equals
 * AdminUtilities.MODIF, no edit listeners are attached and most controls are disabled or built
 * with CreateTextZone.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import zenvizo.jwt.ConnectionPrefsPanel;
import zenvizo.jwt.TerminalPrefsAdapter;
import zenvizo.server.system.jwt.JWTCredentialMap;
import zenvizo.ui.ArrayListModel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JPopupBtn;
import zenvizo.ui.ListSelectionAdapter;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Implements PropertyChangeListener so that changes to the three required model properties re-run
 * okEnabler while the dialog is open.
 */
class JWTConnectionDlog extends JBPrefs implements PropertyChangeListener
{

  /**
   * Shared with the adapters, okEnabler and applyChange; the adapters write into it as the user
   * types, and applyChange reads it back.
   */
  PrefsModel model;
    /**
     * Both table models are created while the tabs are built in the constructor, and applyChange
     * reads both, so applyChange relies on the constructor having finished.
     */
    KeyBindingTableModel       keyBindingTableModel;
    CredentialMapTableModel	credentialMapTableModel;
    
    /**
     * Compared only with AdminUtilities.MODIF; on a match every edit path in the dialog is
     * switched off or left unwired.
     */
    int what;
    /**
     * Holds the keyBinding and credMap arrays, which seed the tables and are replaced by
     * applyChange.
     */
    AdminPanel.StructContainer	sContainer;
    AdminPanel adminPanel;
    
    /**
     * Maps each two-character code ("@" plus one character) to a bracketed label; filled once in
     * the static block and never changed afterwards.
     */
    private final static Hashtable keyToTextMap = new Hashtable ();
    /**
     * Exact inverse of keyToTextMap; both must hold the same pairs, or getString cannot turn a
     * label back into its code and returns null.
     */
    private final static Hashtable textToKeyMap;
		
  static
 	{		
		// mnemonic codes (@x) <-> displayed key names

		keyToTextMap.put("@1", "<" + KeyEvent.getKeyText(KeyEvent.VK_F1) + ">");
		keyToTextMap.put("@2", "<" + KeyEvent.getKeyText(KeyEvent.VK_F2) + ">");
		keyToTextMap.put("@3", "<" + KeyEvent.getKeyText(KeyEvent.VK_F3) + ">");
		keyToTextMap.put("@4", "<" + KeyEvent.getKeyText(KeyEvent.VK_F4) + ">");
		keyToTextMap.put("@5", "<" + KeyEvent.getKeyText(KeyEvent.VK_F5) + ">");
		keyToTextMap.put("@6", "<" + KeyEvent.getKeyText(KeyEvent.VK_F6) + ">");
		keyToTextMap.put("@7", "<" + KeyEvent.getKeyText(KeyEvent.VK_F7) + ">");
		keyToTextMap.put("@8", "<" + KeyEvent.getKeyText(KeyEvent.VK_F8) + ">");
		keyToTextMap.put("@9", "<" + KeyEvent.getKeyText(KeyEvent.VK_F9) + ">");
		keyToTextMap.put("@a", "<" + KeyEvent.getKeyText(KeyEvent.VK_F10) + ">");
		keyToTextMap.put("@b", "<" + KeyEvent.getKeyText(KeyEvent.VK_F11) + ">");
		keyToTextMap.put("@c", "<" + KeyEvent.getKeyText(KeyEvent.VK_F12) + ">");
		keyToTextMap.put("@d", "<" + KeyEvent.getKeyText(KeyEvent.VK_F13) + ">");
		keyToTextMap.put("@e", "<" + KeyEvent.getKeyText(KeyEvent.VK_F14) + ">");
		keyToTextMap.put("@f", "<" + KeyEvent.getKeyText(KeyEvent.VK_F15) + ">");
		keyToTextMap.put("@g", "<" + KeyEvent.getKeyText(KeyEvent.VK_F16) + ">");
		keyToTextMap.put("@h", "<" + KeyEvent.getKeyText(KeyEvent.VK_F17) + ">");
		keyToTextMap.put("@i", "<" + KeyEvent.getKeyText(KeyEvent.VK_F18) + ">");
		keyToTextMap.put("@j", "<" + KeyEvent.getKeyText(KeyEvent.VK_F19) + ">");
		keyToTextMap.put("@k", "<" + KeyEvent.getKeyText(KeyEvent.VK_F20) + ">");
		keyToTextMap.put("@l", "<" + KeyEvent.getKeyText(KeyEvent.VK_F21) + ">");
		keyToTextMap.put("@m", "<" + KeyEvent.getKeyText(KeyEvent.VK_F22) + ">");
		keyToTextMap.put("@n", "<" + KeyEvent.getKeyText(KeyEvent.VK_F23) + ">");
		keyToTextMap.put("@o", "<" + KeyEvent.getKeyText(KeyEvent.VK_F24) + ">");
		keyToTextMap.put("@C", "<" + KeyEvent.getKeyText(KeyEvent.VK_CLEAR) + ">");
		// No KeyEvent constant exists for these three keys, so their labels are fixed text.
		keyToTextMap.put("@x", "<" + "PA1" + ">");
		keyToTextMap.put("@y", "<" + "PA2" + ">");
		keyToTextMap.put("@z", "<" + "PA3" + ">");
 		keyToTextMap.put("@E", "<" + KeyEvent.getKeyText(KeyEvent.VK_ENTER) + ">");
		// TAB uses fixed text rather than getKeyText, unlike ENTER above.
		keyToTextMap.put("@T", "<TAB>");

		textToKeyMap = new Hashtable ();
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F1) + ">", "@1");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F2) + ">", "@2");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F3) + ">", "@3");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F4) + ">", "@4");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F5) + ">", "@5");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F6) + ">", "@6");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F7) + ">", "@7");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F8) + ">", "@8");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F9) + ">", "@9");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F10) + ">", "@a");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F11) + ">", "@b");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F12) + ">", "@c");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F13) + ">", "@d");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F14) + ">", "@e");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F15) + ">", "@f");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F16) + ">", "@g");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F17) + ">", "@h");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F18) + ">", "@i");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F19) + ">", "@j");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F20) + ">", "@k");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F21) + ">", "@l");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F22) + ">", "@m");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F23) + ">", "@n");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_F24) + ">", "@o");
		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_CLEAR) + ">", "@C");
		textToKeyMap.put("<" + "PA1" + ">", "@x");
		textToKeyMap.put("<" + "PA2" + ">", "@y");
		textToKeyMap.put("<" + "PA3" + ">", "@z");
 		textToKeyMap.put("<" + KeyEvent.getKeyText(KeyEvent.VK_ENTER) + ">", "@E");
		textToKeyMap.put("<TAB>", "@T");
	}
	
/**
 * Fields are set before any panel is built because the panel builders read model, sContainer and
 * what. okEnabler runs only after createButtonPanel, since it returns early while ok is still
 * null.
 */
public JWTConnectionDlog(AdminPanel adminPanel, PrefsModel model, AdminPanel.StructContainer sContainer, String title, int what)
{
	super(UIFactory.GetFrame(adminPanel), title, false);
	this.adminPanel = adminPanel;
	this.model = model;
	this.sContainer = sContainer;
	// Clears the changed flag before any widget exists, so applyChange rebuilds the URL only if
	// something is edited after the dialog opens.
	model.setChanged(false);
	this.what = what;

  container = new JPanel();
  container.setLayout(new BorderLayout ());
  JTabbedPane tabs = UIFactory.CreateTabbedPane();

    tabs.addTab(getResourceString("adminTitle10"),createConnectionPropPanel());
  	tabs.addTab(getResourceString("adminTitle13"),createCredentialPanel());
  	tabs.addTab(getResourceString("adminTitle11"),createControlPanel());
  	container.add(tabs, BorderLayout.CENTER);

// In MODIF mode a different button set is built, and button 2 is relabelled with the adminLabel88
// resource.
if (what == AdminUtilities.MODIF)
		{
    container.add(createButtonPanel(2), BorderLayout.SOUTH);
		setButtonText(2, getResourceString("adminLabel88"));
		}
	else
		container.add(createButtonPanel(3), BorderLayout.SOUTH);

  // The fixed preferred size is set before pack() so pack sizes the dialog to 600x620.
  container.setPreferredSize(new Dimension(600, 620));
  okEnabler();
	// Registered after okEnabler has set the initial state; later edits to jndiName, conntype or
	// serverName re-evaluate OK.
	model.addPropertyChangeListener(this);
  getContentPane ().add (container);
  pack ();     

// Centering happens after pack(), when the dialog's final size is known.
Window parent = SwingUtilities.getWindowAncestor(adminPanel);
	UIFactory.CenterDialogRelative(parent, this);
	}

/**
 * Stacks the name box at the top, the ConnectionPrefsPanel in the centre and the read-spacing and
 * max-connections fields at the bottom.
 */
JPanel createConnectionPropPanel()
{
JPanel pane = new JPanel();
pane.setLayout(new BorderLayout(5,5));

JPanel namePanel = new JPanel();
namePanel.setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("adminLabel11")));
namePanel.setLayout(new JBGridLayout(1, 2, 5, 5));

JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel8"));
lab.setHorizontalAlignment(SwingConstants.RIGHT);
lab.setAlignmentX(RIGHT_ALIGNMENT);
namePanel.add(lab);
// The adapter copies each document change to jndiName; in MODIF the field is disabled, so the name
// cannot be changed.
JTextField nameFld = UIFactory.CreateTextField(model.getProperty("jndiName"), 25);
if (what != AdminUtilities.MODIF)
	nameFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("jndiName", model));
else
	nameFld.setEnabled(false);
nameFld.setAlignmentX(LEFT_ALIGNMENT);
namePanel.add(nameFld);

pane.add(namePanel, BorderLayout.NORTH);

// The second argument is true only outside MODIF, passing the same editable state on to the shared
// connection panel.
ConnectionPrefsPanel cpp = new ConnectionPrefsPanel(model, (what != AdminUtilities.MODIF), true);
pane.add(cpp, BorderLayout.CENTER);		

JPanel p = new JPanel();
p.setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("adminLabel12")));
p.setLayout(new JBGridLayout(2, 2, 5, 5));

lab = UIFactory.CreateLabel(getResourceString("adminLabel9"));
lab.setHorizontalAlignment(SwingConstants.RIGHT);
lab.setAlignmentX(RIGHT_ALIGNMENT);
p.add(lab);
JTextField readFld;
// "0" is only shown when the model has no readSpacing integer; the model itself is not touched
// here.
String str = "0";
Integer r = model.getIntegerValue("readSpacing");
if (r != null) str = r.toString();
if (what != AdminUtilities.MODIF)
	{
	readFld = UIFactory.CreateTextField(str, 25);
	readFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("readSpacing", model));
	}
	else
		readFld = UIFactory.CreateTextZone(str, 25);
readFld.setAlignmentX(LEFT_ALIGNMENT);
p.add(readFld);

lab = UIFactory.CreateLabel(getResourceString("adminLabel10"));
lab.setHorizontalAlignment(SwingConstants.RIGHT);
lab.setAlignmentX(RIGHT_ALIGNMENT);
p.add(lab);
JTextField maxFld;
// Same pattern as readSpacing, with a displayed default of "1".
str = "1";
r = model.getIntegerValue("maxConnections");
if (r != null) str = r.toString();
if (what != AdminUtilities.MODIF)
	{
	maxFld = UIFactory.CreateTextField(str, 25);
	maxFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("maxConnections", model));
	}
else
	maxFld = UIFactory.CreateTextZone(str, 25);
maxFld.setAlignmentX(LEFT_ALIGNMENT);
p.add(maxFld);

pane.add(p, BorderLayout.SOUTH);

return pane;
}

/**
 * The credential table edits a list seeded from sContainer.credMap; the list goes back to the
 * container only through applyChange.
 */
JPanel createCredentialPanel()
{
    JPanel kPane = new JPanel();
    kPane.setLayout(new BorderLayout());
    kPane.setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("adminLabel69")));
    credentialMapTableModel = new CredentialMapTableModel(sContainer.credMap);
    JTable credentialMapTable = new JTable(credentialMapTableModel);
    credentialMapTable.setDefaultRenderer(String.class, new CredentialMapTableRenderer());

    if (what != AdminUtilities.MODIF)
	credentialMapTable.addMouseListener (new MouseAdapter()
                                   {
						public void mouseClicked(MouseEvent e)
						{
					    // A double click edits the selected row with removeIfCancelled false, so
					    // cancelling leaves the row in place.
					    if (e.getClickCount() == 2)
						editCredentialMap((JTable)e.getSource(), false);
						}
				   });

    // The suffix forms the action commands such as "addCredentialMap" that TableModelAdapter
    // matches.
    JPanel pane = createTablePanel(credentialMapTable, credentialMapTableModel, "CredentialMap");
    kPane.add(pane, BorderLayout.CENTER);
    return kPane;
}

JPanel createControlPanel()
	{
JPanel sPane = new JPanel();
sPane.setBorder(UIConstant.emptyBorder5);
sPane.setLayout(new BorderLayout());

// The control properties take only their preferred height at the top, and the key-binding table
// fills the remaining space.
sPane.add(createControlPropPanel(), BorderLayout.NORTH);
sPane.add(createKeyBindingPanel(), BorderLayout.CENTER);

return sPane;
	}

/**
 * Lays out a two-column grid: the connectionTo and waitTo fields, then the uppercase and trim
 * check boxes across both columns.
 */
JPanel createControlPropPanel()
{
JPanel kPane = new JPanel();
kPane.setLayout(new BorderLayout());
kPane.setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("adminLabel46")));

JPanel pane = new JPanel();
pane.setBorder(UIConstant.emptyBorder5);
GridBagLayout gridbag = new GridBagLayout();
GridBagConstraints cons = new GridBagConstraints();
pane.setLayout(gridbag);

int y=0;

JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel47"));
cons.anchor = GridBagConstraints.WEST;
cons.weightx = 0.0;
cons.weighty = 0.0;
cons.gridx = 0; cons.gridy = y; cons.gridheight = 1;
cons.fill = GridBagConstraints.NONE;
gridbag.setConstraints(lab, cons);
pane.add(lab);

JTextField connToFld;
// Displayed default when the model has no connectionTo integer; as with the other fields, the
// model is not written here.
String str = "6000";
Integer r = model.getIntegerValue("connectionTo");
if (r != null) str = r.toString();
if (what != AdminUtilities.MODIF)
	{
	connToFld = UIFactory.CreateTextField(str, 25);
	connToFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("connectionTo", model));
	}
else
	connToFld = UIFactory.CreateTextZone(str, 25);
cons.weightx = 1.0;
// The post-increment moves the next label and field to the next grid row.
cons.gridx = 1; cons.gridy = y++; cons.gridheight = 1;
cons.fill = GridBagConstraints.HORIZONTAL;
gridbag.setConstraints(connToFld, cons);
pane.add(connToFld);

lab = UIFactory.CreateLabel(getResourceString("adminLabel48"));
cons.anchor = GridBagConstraints.WEST;
cons.weightx = 0.0;
cons.weighty = 0.0;
cons.gridx = 0; cons.gridy = y;
cons.fill = GridBagConstraints.NONE;
gridbag.setConstraints(lab, cons);
pane.add(lab);

JTextField waitToFld;
str = "5";
r = model.getIntegerValue("waitTo");
if (r != null) str = r.toString();
if (what != AdminUtilities.MODIF)
	{
	waitToFld = UIFactory.CreateTextField(str, 25);
	waitToFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("waitTo", model));
	}
else
	waitToFld = UIFactory.CreateTextZone(str, 25);
cons.weightx = 1.0;
cons.gridx = 1; cons.gridy = y++;
cons.fill = GridBagConstraints.HORIZONTAL;
gridbag.setConstraints(waitToFld, cons);
pane.add(waitToFld);

JCheckBox uppercaseCb = UIFactory.CreateCheckBox(getResourceString("adminLabel49"));
boolean b = false;
// Boolean(String) is true only for "true" in any letter case; a missing property gives false.
try { b = (new Boolean(model.getProperty("uppercase"))).booleanValue(); }
catch(Exception e){}
uppercaseCb.setSelected(b);
if (what != AdminUtilities.MODIF)		
		uppercaseCb.addActionListener(new TerminalPrefsAdapter("uppercase", model));
	else
		uppercaseCb.setEnabled(false);
cons.anchor = GridBagConstraints.NORTHWEST;
cons.weightx = 1.0;
cons.weighty = 0.0;
// gridwidth 2 stays set on the reused constraints, so trimCb below also spans both columns.
cons.gridx = 0; cons.gridy = y++; cons.gridwidth = 2;
cons.fill = GridBagConstraints.HORIZONTAL;
gridbag.setConstraints(uppercaseCb, cons);
pane.add(uppercaseCb);

JCheckBox trimCb = UIFactory.CreateCheckBox(getResourceString("adminLabel50"));
b = false;
try { b = (new Boolean(model.getProperty("trim"))).booleanValue(); }
catch(Exception e){}
trimCb.setSelected(b);
if(what != AdminUtilities.MODIF)
	trimCb.addActionListener(new TerminalPrefsAdapter("trim", model));
else
	trimCb.setEnabled(false);
cons.anchor = GridBagConstraints.NORTHWEST;
cons.weightx = 1.0;
// The last row gets weighty 1.0, so spare vertical space collects under it instead of spreading
// the rows apart.
cons.weighty = 1.0;
cons.gridx = 0; cons.gridy = y++; cons.gridwidth = 2;
cons.fill = GridBagConstraints.HORIZONTAL;
gridbag.setConstraints(trimCb, cons);
pane.add(trimCb);


kPane.add(pane, BorderLayout.CENTER);
return kPane;
}

	
JPanel createKeyBindingPanel()
{
    JPanel kPane = new JPanel();
    kPane.setLayout(new BorderLayout());

	// The name is read once here, so the border title does not follow later edits to jndiName.
	String name = model.getProperty("jndiName");
    // For a name "X" the title becomes two spaces, the label, " X" and two trailing spaces; with
    // no name only the padding follows the label.
    StringBuffer t = new StringBuffer("  " + getResourceString("adminLabel51"));
  	if (name != null)
		t.append(" ").append(name).append("  ");
	else
		t.append("  ");  		
    kPane.setBorder(new TitledBorder(UIConstant.compBorder, new String(t)));
    // Assigned to the field because applyChange later reads its list.
    keyBindingTableModel = new KeyBindingTableModel(sContainer.keyBinding);
    JTable keyBindingTable = new JTable(keyBindingTableModel);
    keyBindingTable.setDefaultRenderer(String.class, new KeyBindingTableRenderer());

    if (what != AdminUtilities.MODIF)
	keyBindingTable.addMouseListener (new MouseAdapter()
	    	                       {
						public void mouseClicked(MouseEvent e)
						{
					    // As with credentials, a double click edits the current row without
					    // removing it on cancel.
					    if (e.getClickCount() == 2)
						editKeyBinding((JTable)e.getSource(), false);
						}
					});

    JPanel pane = createTablePanel(keyBindingTable, keyBindingTableModel, "KeyBinding");
    kPane.add(pane, BorderLayout.CENTER);
    return kPane;
}

/**
 * Shared by both tables. The scroll pane sits in column 0 spanning five rows, and column 1 holds a
 * strut and four buttons whose action commands are a verb plus suffix. A single TableModelAdapter
 * handles all four buttons of one table.
 */
JPanel createTablePanel(JTable table, ArrayListTableModel tableModel, String suffix)
{
	TableModelAdapter modelAdapter = new TableModelAdapter(table, tableModel);
	// The cast relies on JTable's default selection model being a DefaultListSelectionModel.
	DefaultListSelectionModel selModel = (DefaultListSelectionModel)(table.getSelectionModel());

    JPanel pane = new JPanel();
    pane.setBorder(UIConstant.emptyBorder5);
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints cons = new GridBagConstraints();
    pane.setLayout(gridbag);

    cons.anchor = GridBagConstraints.NORTH;

    // scroll
    JScrollPane scroll = new JScrollPane(table);
    cons.weightx = 1.0;
    cons.weighty = 1.0;
    // Five rows match the strut plus the four buttons in column 1.
    cons.gridx = 0; cons.gridy = 0; cons.gridheight = 5;
    cons.fill = GridBagConstraints.BOTH;
    gridbag.setConstraints(scroll, cons);
    pane.add(scroll);

    int y = 0;
    cons.fill = GridBagConstraints.HORIZONTAL;
    // The 25-pixel strut fills the top of column 1 so the buttons start lower than the top of the
    // table.
    Component vStrut = Box.createVerticalStrut(25);
    cons.gridheight = 1; cons.weightx = 0.0; cons.weighty = 0.0;
    cons.gridx = 1; cons.gridy = y++;
    gridbag.setConstraints(vStrut, cons);
    pane.add(vStrut);

    // add button
    JButton btn = UIFactory.CreateButton(getResourceString("adminLabel39"));
    // The insets remain set on the reused constraints, so every later button gets the same 2-pixel
    // margin while the strut above has none.
    cons.insets = new Insets(2, 2, 2, 2);
    cons.gridheight = 1; cons.weightx = 0.0; cons.weighty = 0.0;
    cons.gridx = 1; cons.gridy = y++;
    gridbag.setConstraints(btn, cons);

    if (what != AdminUtilities.MODIF)
	{
    btn.addActionListener(modelAdapter);
    btn.setActionCommand("add" + suffix);
	}
	else
		btn.setEnabled(false);
    pane.add(btn);

    // duplicate button
	btn = UIFactory.CreateButton(getResourceString("adminLabel74"));
    // Duplicate, edit and remove start disabled and are wired to the table's selection model
    // through ListSelectionAdapter; add has no such wiring.
    btn.setEnabled(false);
    cons.gridheight = 1; cons.weightx = 0.0; cons.weighty = 0.0;
    cons.gridx = 1; cons.gridy = y++;
    gridbag.setConstraints(btn, cons);

    if (what != AdminUtilities.MODIF)
	{
    btn.addActionListener(modelAdapter);
    btn.setActionCommand("duplicate" + suffix);
    selModel.addListSelectionListener(new ListSelectionAdapter(btn));
	}
	else
		btn.setEnabled(false);		


    pane.add(btn);

    // edit button
    btn = UIFactory.CreateButton(getResourceString("adminLabel5"));
    btn.setEnabled(false);
    cons.gridheight = 1; cons.weightx = 0.0; cons.weighty = 0.0;
    cons.gridx = 1; cons.gridy = y++;
    gridbag.setConstraints(btn, cons);

    if (what != AdminUtilities.MODIF)
	{
    btn.addActionListener(modelAdapter);
    btn.setActionCommand("edit" + suffix);
    selModel.addListSelectionListener(new ListSelectionAdapter(btn));
	}
	else
		btn.setEnabled(false);
		
    pane.add(btn);

    // Delete button
    btn = UIFactory.CreateButton(getResourceString("adminLabel40"));
    btn.setEnabled(false);
    cons.gridheight = 1; cons.weightx = 0.0; cons.weighty = 0.0;
    cons.gridx = 1; cons.gridy = y++;
    gridbag.setConstraints(btn, cons);

    if (what != AdminUtilities.MODIF)
	{
    btn.addActionListener(modelAdapter);
    btn.setActionCommand("remove" + suffix);
    selModel.addListSelectionListener(new ListSelectionAdapter(btn));
	}
	else
		btn.setEnabled(false);		
    pane.add(btn);

    return pane;
}

	
/**
 * Appends a clone of the selected map, selects the new last row and opens the editor with
 * removeIfCancelled true, so cancelling discards the copy. With 3 rows and row 1 selected, the
 * clone goes to index 3 and rows 3..3 are selected.
 */
void duplicateCredentialMap(JTable table)
{
	int row = table.getSelectedRow();
	if(row == -1)
		return;
		
	CredentialMapTableModel model = (CredentialMapTableModel)table.getModel();
	JWTCredentialMap credMap = (JWTCredentialMap)model.getDataList().get(row);
	if (credMap == null)
	    return;
	JWTCredentialMap cm = (JWTCredentialMap) credMap.clone();
	model.addElement(cm);		
	// The new row index is taken from the table's row count, which counts the element addElement
	// just appended.
	int n = table.getRowCount() - 1;
	table.setRowSelectionInterval(n, n);
	editCredentialMap(table, true);
}

/**
 * Shows a CredentialMapDlog for the selected row and reads its result right after setVisible
 * returns. A validated, non-null result replaces the row; anything else counts as a cancel, and
 * only with removeIfCancelled are the selected rows removed.
 */
void editCredentialMap(JTable table, boolean removeIfCancelled)
{
    int row = table.getSelectedRow();
    if (row == -1) return;

    CredentialMapTableModel model = (CredentialMapTableModel)table.getModel();
    JWTCredentialMap credMap = (JWTCredentialMap)model.getDataList().get(row);
	if (credMap == null)
	    return;

    // The row's own map object is handed to the dialog, and getJWTCredentialMap writes into that
    // same object on success.
    CredentialMapDlog dlog = new CredentialMapDlog(UIFactory.GetFrame(this), credMap, getResourceString("adminLabel72"));
    dlog.setVisible(true);
    boolean cancel = false;
    if (dlog.isValidated())
	{
	credMap = dlog.getJWTCredentialMap();
	if(credMap != null)
	    model.setElement(row, credMap);
	else
	    cancel = true;
	}
    else
	cancel = true;
    if (cancel && removeIfCancelled)
	{
	int[] rows = table.getSelectedRows();
	// The selection is cleared before removal so it does not point at rows that no longer exist.
	table.getSelectionModel().clearSelection();
	model.removeElements(rows);
	}
}


/**
 * Same flow as duplicateCredentialMap, for a "code:value" string; new String adds a distinct
 * instance.
 */
void duplicateKeyBinding(JTable table)
	{
    int row = table.getSelectedRow();
    if (row == -1) return;
    KeyBindingTableModel model = (KeyBindingTableModel)table.getModel();
    String str = (String)model.getDataList().get(row);
    if (str == null) return;
    model.addElement(new String(str));
    int n = table.getRowCount() - 1;
    table.setRowSelectionInterval(n, n);
    editKeyBinding(table, true);
	}
	


/**
 * KeyBindingDlog splits the row into code and value; getString rebuilds "code:value" or returns
 * null, and null is treated like a cancel.
 */
void editKeyBinding(JTable table, boolean removeIfCancelled)
{
    int row = table.getSelectedRow();
    if (row == -1) return;

    KeyBindingTableModel model = (KeyBindingTableModel)table.getModel();
    String str = (String)model.getDataList().get(row);
    if (str == null) return;

    KeyBindingDlog dlog = new KeyBindingDlog(UIFactory.GetFrame(this), str, getResourceString("adminLabel54"));
    dlog.setVisible(true);
    boolean cancel = false;
    if (dlog.isValidated())
	{
	str = dlog.getString();
	if (str != null)
	    model.setElement(row, str);
	else
	    cancel = true;
	}
    else
	cancel = true;
    if (cancel && removeIfCancelled)
	{
	int[] rows = table.getSelectedRows();
	table.getSelectionModel().clearSelection();
	model.removeElements(rows);
	}
}

/**
 * Attribute changes are ignored; only insertions and removals re-check the text.
 */
public void changedUpdate(DocumentEvent e){}

public void insertUpdate(DocumentEvent e)
	{
	update(e);
	}

public void removeUpdate(DocumentEvent e)
	{
	update(e);
	}

/**
 * OK is enabled exactly when the event's document is non-empty; any exception while reading the
 * text is ignored and leaves OK as it was.
 */
void update(DocumentEvent e)
	{
	Document doc = e.getDocument();
	try
	    {
            String str = doc.getText(0, doc.getLength());
	    ok.setEnabled(! ("".equals(str)));
	    }
	catch (BadLocationException ex){}
	catch(Exception ex){}
	}

/**
 * OK is enabled only when jndiName, conntype and serverName are all non-null and non-empty. For
 * example, name "A" and conntype "http" with serverName "" leave OK disabled.
 */
void okEnabler()
{
if (ok == null)										
		return;	

boolean b = false;	
String str = model.getProperty("jndiName");
if (str != null && ! str.equals(""))
	{
	str = model.getProperty("conntype");
	if (str != null && ! str.equals(""))
		{
		str = model.getProperty("serverName");
		if (str != null && ! str.equals(""))
			b = true;
		}
	}

ok.setEnabled(b);	
}	

@Override
public void propertyChange(PropertyChangeEvent e)
{
	// Only these three property names affect OK; changes to any other property are ignored.
	String cmd = e.getPropertyName();
	if(cmd.equals("jndiName"))
		{okEnabler();return;}
	if(cmd.equals("conntype"))
		{okEnabler();return;}
	if(cmd.equals("serverName"))
		{okEnabler();return;}
}

/**
 * URL building and the re-setting of numeric properties run only if the model changed since the
 * dialog opened. The two lists are always copied back, and the method returns true in every case.
 */
@Override
public boolean applyChange()
	{
	if (model.getChanged())
		{
		String protocol = model.getProperty("conntype");
		// connectionURL is written only when both conntype and serverName are non-empty; otherwise
		// any earlier value stays.
		if (protocol != null && ! protocol.equals(""))
			{
			String hst = model.getProperty("serverName");
			String prt = model.getProperty("portNumber");
			if (hst != null && ! hst.equals(""))
				{
				StringBuffer url = new StringBuffer(protocol + "://" + hst);
				if (prt != null && ! prt.equals(""))
					url.append(":" + prt);

				if (protocol.equals("acp") || protocol.equals("http") || protocol.equals("https"))
					{
					if (! (protocol.equals("acp")))
						{
						String tunnel = model.getProperty("tunnel");
						try
							{
							if (tunnel.startsWith("/"))
								url.append(tunnel);
							else
								url.append("/" + tunnel);
							}
						catch(NullPointerException ex){}
						}
					else
						{
						url.append("/");
						String chan = model.getProperty("channel");
						if (chan != null && ! chan.equals(""))
							url.append(chan);
						}
					}					
				model.setProperty("connectionURL", new String(url));				
				}
			}

		String str;
		try
			{
			// Each numeric property is read as a string and written back unchanged through
			// setProperty; each has its own catch, so one failure does not skip the others.
			str = model.getProperty("readSpacing");
			model.setProperty("readSpacing", str);
			}
		catch(Exception ex){}		
				
		try
			{
			str = model.getProperty("maxConnections");
			model.setProperty("maxConnections", str);
			}
		catch(Exception ex){}		


		try
			{
			str = model.getProperty("connectionTo");
			model.setProperty("connectionTo", str);
			}
		catch(Exception ex){}	
					
		try
			{
			str = model.getProperty("waitTo");
			model.setProperty("waitTo", str);
			}
		catch(Exception ex){}
		}

	// This runs whatever the changed flag says, so table edits are saved even when no model
	// property was edited.
	ArrayList lst = keyBindingTableModel.getDataList();
    sContainer.keyBinding = (String[])lst.toArray(new String[lst.size()]);

    lst = credentialMapTableModel.getDataList();
    sContainer.credMap = (JWTCredentialMap[])lst.toArray(new JWTCredentialMap[lst.size()]);
	
	return true;	
	}

String extendMnemoString(String val)
{
    if (val == null) return null;
    StringBuffer buff = new StringBuffer();
    boolean arobas = false;
    for (int i=0; i<val.length(); i++)
	{
		char c = val.charAt(i);
		if (c == '@')
		    {
			// The first "@" only arms the flag; its output waits for the next character.
			if (! arobas)
			    arobas = true;
			else
				{
				arobas = false;
				buff.append(c); buff.append(c);
				}
			
		    }
		else if (arobas)
			{
		    char[] ch = new char[2];
		    ch[0] = '@';    ch[1] = c;
		    String txt = (String)keyToTextMap.get(new String(ch));
		    if (txt != null)
				buff.append(txt);
		    else
				{ buff.append('@'); buff.append(c); }
		    arobas = false;
		    }
		else buff.append(c);
	}
    return new String(buff);
}

/**
 * Every label and title in the dialog and its nested classes is looked up through this single
 * resource loader.
 */
protected static String getResourceString (String nm)
{
    return (UIConstant.JWTResLoader.getResourceString (nm));
}

/**
 * An inner class, so it reads adminPanel and the resource loader of the enclosing dialog.
 */
class CredentialMapDlog extends JBPrefs implements ActionListener
	{	
	JWTCredentialMap credentialMap;
	String title;
	JTextField deviceFld;
	JComboBox userCombo;
	
	CredentialMapDlog(Frame parent, JWTCredentialMap credentialMap, String title)
		{	
		super(parent, title, false);	
		// A null map is replaced by a new empty JWTCredentialMap, so the fields below always have
		// an object to read.
		if (credentialMap != null)
			this.credentialMap = credentialMap;
		else
			this.credentialMap = new JWTCredentialMap();
		this.title = title;

		container = new JPanel();
		container.setLayout(new BorderLayout());			
		container.add(createPanel(), BorderLayout.CENTER);
		container.add(createButtonPanel(3), BorderLayout.SOUTH);
		getContentPane().add(container);
		pack();	
		UIFactory.CenterDialogRelative(parent, this);
		}

	/**
	 * Returns null when the device field is empty. Otherwise it writes the selected identity and
	 * the device into the held map and returns that same object; the placeholder entry stores a
	 * single space as the identity.
	 */
	JWTCredentialMap getJWTCredentialMap()
		{				
		if (! deviceFld.getText().equals(""))
			{
			credentialMap.setServerIdentity((String)userCombo.getSelectedItem());
			credentialMap.setDevice(deviceFld.getText());				
			return credentialMap;
			}
		return null;
		}

	JPanel createPanel()
	{
    	JPanel kPane = new JPanel();
    	kPane.setLayout(new BorderLayout());
    	kPane.setBorder(new TitledBorder(UIConstant.compBorder, title));

    	JPanel pane = new JPanel();
    	pane.setBorder(UIConstant.emptyBorder5);
   		GridBagLayout gridbag = new GridBagLayout();
   		GridBagConstraints cons = new GridBagConstraints();
    	pane.setLayout(gridbag);

    	int y=0;

        JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel70") + " : ");
        cons.anchor = GridBagConstraints.NORTHWEST;
		cons.insets = new Insets(2, 2, 2, 2);
        cons.weightx = 0.0;
        cons.weighty = 0.0;
    	cons.gridx = 0; cons.gridy = y;
    	cons.fill = GridBagConstraints.NONE;
    	gridbag.setConstraints(lab, cons);
    	pane.add(lab);

		// Entry 0 is a one-space placeholder, followed by the names of the WorkObjects in
		// adminPanel's list. For names [u1, u2] and identity "u2" the combo holds {" ", "u1",
		// "u2"} with index 2 selected; with no match index 0 is selected.
		ArrayListModel model = (ArrayListModel)adminPanel.uJList.getModel();
		String [] str = new String[model.getList().size() + 1];
		int sel = 0;
		String tmp = credentialMap.getServerIdentity();
		str[0] = " ";
		for(int i=1; i<str.length; i++)
			{
			str[i] = ((WorkObject)model.getList().get(i - 1)).getName();
			if(tmp != null && tmp.equals(str[i]))
				sel = i;
			}
		userCombo = UIFactory.CreateComboBox(str);
		userCombo.setSelectedIndex(sel);

		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 1.0;
		cons.weighty = 0.0;

		cons.gridx = 1; cons.gridy = y;
    	cons.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(userCombo, cons);
		pane.add(userCombo);

		// This button asks adminPanel.editUser for a new user; a returned name is added to the
		// combo and selected.
		JButton btn = UIFactory.CreateButton(getResourceString("adminLabel73"));
		btn.setActionCommand("userCombo");
		btn.addActionListener (this);
    	cons.anchor = GridBagConstraints.NORTHWEST;
    	cons.weightx = 1.0;
    	cons.weighty = 0.0;
    	cons.gridx = 2; cons.gridy = y++;
    	cons.fill = GridBagConstraints.HORIZONTAL;
    	gridbag.setConstraints(btn, cons);
    	pane.add(btn);


        lab = UIFactory.CreateLabel(getResourceString("adminLabel71") + " : ");
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.weightx = 0.0;
        cons.weighty = 1.0;
    	cons.gridx = 0; cons.gridy = y;
    	cons.fill = GridBagConstraints.NONE;
    	gridbag.setConstraints(lab, cons);
    	pane.add(lab);

		// A null device is shown as an empty field.
		tmp = credentialMap.getDevice() == null ? "" : credentialMap.getDevice();
   		deviceFld = UIFactory.CreateTextField(tmp, 25);
        cons.anchor = GridBagConstraints.NORTHWEST;
    	cons.weightx = 1.0;
    	cons.weighty = 1.0;
    	cons.gridx = 1; cons.gridy = y;
    	cons.fill = GridBagConstraints.HORIZONTAL;
    	gridbag.setConstraints(deviceFld, cons);
    	pane.add(deviceFld);
		
    	kPane.add(pane, BorderLayout.CENTER);
    	return kPane;
	}

		@Override
		public void actionPerformed(ActionEvent e)
			{
			if(e.getActionCommand().equals("userCombo"))
				{
				String str = adminPanel.editUser(null);
				// A null from editUser leaves the combo unchanged.
				if(str != null)
					{
					userCombo.addItem(str);
					userCombo.setSelectedItem(str);
					}
				}
			}
	}

/**
 * Edits one "code:value" binding. The code stays raw and is used to preselect the combo, while the
 * value is expanded to labels for editing and turned back into codes by getString.
 */
class KeyBindingDlog extends JBPrefs
{
	String keyString, boundString;
	String title;

	JTextField     boundValueFld;
	JComboBox combo;

	KeyBindingDlog(Frame parent, String str, String title)
		{
		super(parent, title, false);
		this.title = title;
		keyString = ""; boundString = "";
		if (str != null)
			{
			try
				{
			    // For "@1:abc@E" this gives keyString "@1" and a boundString of "abc" plus the
			    // ENTER label. Any failure while splitting is swallowed and leaves both strings
			    // empty.
			    String [] t = UIFactory.tokenize(str, ":");
			    keyString = t[0];
			    boundString = extendMnemoString(t[1]);
				}
			catch(Exception ex){}
			}
		container = new JPanel();
		container.setLayout(new BorderLayout());
		container.add(createPanel(), BorderLayout.CENTER);

		container.add(createButtonPanel(3), BorderLayout.SOUTH);

		getContentPane().add(container);
		pack();
		UIFactory.CenterDialogRelative(parent, this);
		}

	JPanel createPanel()
		{
		JPanel kPane = new JPanel();
		kPane.setLayout(new BorderLayout());
		kPane.setBorder(new TitledBorder(UIConstant.compBorder, title));

		JPanel pane = new JPanel();
		pane.setBorder(UIConstant.emptyBorder5);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();
		pane.setLayout(gridbag);

		int y=0;

        JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel52") + " : ");
        cons.anchor = GridBagConstraints.NORTHWEST;
		cons.insets = new Insets(2, 2, 2, 2);
        cons.weightx = 0.0;
        cons.weighty = 0.0;
		cons.gridx = 0; cons.gridy = y;
		cons.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(lab, cons);
		pane.add(lab);

		// The same 30 codes as the static maps; this order sets the order of both the combo and
		// the popup menu.
		String[] keyCodes = new String[30];
		keyCodes[ 0] = "@1";
		keyCodes[ 1] = "@2";
		keyCodes[ 2] = "@3";
		keyCodes[ 3] = "@4";
		keyCodes[ 4] = "@5";
		keyCodes[ 5] = "@6";
		keyCodes[ 6] = "@7";
		keyCodes[ 7] = "@8";
		keyCodes[ 8] = "@9";
		keyCodes[ 9] = "@a";
		keyCodes[10] = "@b";
		keyCodes[11] = "@c";		
		keyCodes[12] = "@d";
		keyCodes[13] = "@e";
		keyCodes[14] = "@f";
		keyCodes[15] = "@g";
		keyCodes[16] = "@h";
		keyCodes[17] = "@i";
		keyCodes[18] = "@j";
		keyCodes[19] = "@k";
		keyCodes[20] = "@l";
		keyCodes[21] = "@m";
		keyCodes[22] = "@n";
		keyCodes[23] = "@o";
		keyCodes[24] = "@C"; 
		keyCodes[25] = "@x"; 
		keyCodes[26] = "@y"; 
		keyCodes[27] = "@z"; 
		keyCodes[28] = "@E";
		keyCodes[29] = "@T";

		ArrayList lst = new ArrayList();
		// A blank first entry lets no key be selected; getString returns null for it.
		lst .add("");
		for (int i=0; i<keyCodes.length; i++)
			{
		    String st = (String)keyToTextMap.get(keyCodes[i]);
		    lst.add(st);
			}
		combo = UIFactory.CreateComboBox((String[])lst.toArray(new String[lst.size()]));
		// A code with no label, including the empty keyString of a new row, falls back to the
		// blank entry.
		String selVal = (String)keyToTextMap.get(keyString);
		if (selVal != null)
			combo.setSelectedItem(selVal);
		else
			combo.setSelectedIndex(0);
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 1.0;
		cons.weighty = 0.0;
		cons.gridx = 1; cons.gridy = y++;
		cons.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(combo, cons);
		pane.add(combo);

        lab = UIFactory.CreateLabel(getResourceString("adminLabel53") + " : ");
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.weightx = 0.0;
        cons.weighty = 1.0;
		cons.gridx = 0; cons.gridy = y;
		cons.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(lab, cons);
		pane.add(lab);

		boundValueFld = UIFactory.CreateTextField(boundString, 25);
        cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		cons.gridx = 1; cons.gridy = y;
		cons.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(boundValueFld, cons);
		pane.add(boundValueFld);

		// The hook tracks boundValueFld's caret, and each popup item inserts its label there.
		InsertHook hook = new InsertHook(boundValueFld);
		JPopupMenu pop = UIFactory.CreatePopupMenu();
		for (int i=0; i<keyCodes.length; i++)
			{
		    JMenuItem mi = UIFactory.CreateMenuItem((String)keyToTextMap.get(keyCodes[i]), "", hook);
		    pop.add(mi);
			}

		// The popup button is held to the icon size plus 6 pixels in every size query, so the grid
		// cannot stretch it.
		JPopupBtn btn = new JPopupBtn(UIConstant.rightArrowIcon, pop)
			{
			@Override
			public Dimension getPreferredSize()
				{return new Dimension(getIcon().getIconWidth() + 6, getIcon().getIconHeight() + 6);}

			@Override
			public Dimension getMaximumSize()
				{return getPreferredSize();}

			@Override
			public Dimension getMinimumSize()
				{return getPreferredSize();}
			};
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 0.0;
		cons.weighty = 1.0;
		cons.gridx = 2; cons.gridy = y++;
		cons.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(btn, cons);
		pane.add(btn);

		kPane.add(pane, BorderLayout.CENTER);
		return kPane;
		}

	String getString()
		{
		String str = (String)combo.getSelectedItem();
		if (str == null || str.equals("")) return null;
		// This overwrites the keyString field that the constructor set.
		keyString = (String)textToKeyMap.get(str);
		if (keyString == null) return null;
		str = boundValueFld.getText();
		if (str.equals("")) return null;
		StringBuffer buff = new StringBuffer(keyString + ":");
		int i = -1;
		do
			{
		    i = str.indexOf('<');
		    if (i != -1)
				{
				String tmp = str.substring(0, i);
				buff.append(tmp);
				str = str.substring(i);
					
				int j = str.indexOf('>');
				// For "a<b" the loop appends "a", breaks with str = "<b", and the tail is appended
				// as is, giving "a<b".
				if (j == -1) break;  // gérer le cas d'un < non fermé par >
				tmp = str.substring(0, j + 1);
				String code = (String)textToKeyMap.get(tmp);
				if (code != null)
					buff.append(code);
				else
					buff.append(tmp);
				str = str.substring(j + 1);
				}
			}
		while (i != -1);

		if (! str.equals("")) buff.append(str);
		return new String(buff);
		}
}

/**
 * Keeps the dot and mark of the last caret event, so the insertion point is the one the field had
 * before the popup menu was used.
 */
protected class InsertHook extends AbstractAction implements CaretListener
    {
    Document doc;
    int dot = 0;
    int mark = 0;

    InsertHook(JTextComponent text)
	{
	doc = text.getDocument();
	text.addCaretListener(this);
	}

    @Override
    public void caretUpdate(CaretEvent e)
	{
	dot = e.getDot(); mark = e.getMark();
	}



    @Override
    public void actionPerformed(ActionEvent evt)
	{
	String txt = ((AbstractButton)(evt.getSource())).getText();
	
	// A selection, with dot and mark in either order, is removed first; failures of the removal or
	// the insert are ignored.
	if (dot != mark)
	    {
	    int deb, len;
	    if (dot < mark)
		{
		deb = dot; len = mark - dot;
		}
	    else
		{
		deb = mark; len = dot - mark;
		}
	    try
		{
		doc.remove(deb, len);
		}
	    catch(Exception ex){}
	    }

	try
	    {
	    // The inserted text is the menu item's label, such as "<F1>", which getString later
	    // converts back to a code.
	    doc.insertString(dot, txt, null);
	    }
	catch(Exception ex){}
	}
    }
		
	// Classes pour l'affichage des tables

protected class KeyBindingTableModel extends ArrayListTableModel
{
    /**
     * Rows are the raw "code:value" strings; the column values are worked out on each read.
     */
    public KeyBindingTableModel(String[] keybinding) 
		{ super(keybinding, String.class); }

	public void initColname ()
		{
		colName = new String[2];
		colName[0] = getResourceString("adminLabel52");
		colName[1] = getResourceString("adminLabel43");
		}

    @Override
	public Object getValueAt(int row, int col)
		{
		try
		    {			
			// Empty rows and rows without ':' show nothing. For "@1:abc", column 0 is "@1" and
			// column 1 is the raw "abc", which the renderer then expands.
			String str = (String)dataList.get(row);
			if(str.equals("")) return null;			
			if(str.indexOf(":") == -1) return null;			
			String [] t = UIFactory.tokenize(str, ":");
			if(col != 0 && col != 1) return null;
		    return t[col];		
		    }
		catch(Exception ex)
		    {
		    return null;
		    }
		}

    @Override
	public void setValueAt(Object aValue, int row, int col)
		{
		// Only String values containing '|' are stored; others return without a change.
		if (col < 0 || col > getColumnCount()) return;
		if (! (aValue instanceof String)) return;
		try
			{
			if(((String)aValue).indexOf("|") == -1) return;
			// A row past the end pads with empty strings. With size 2 and row 4, "" fills indexes
			// 2 and 3 and the value goes to 4, while row equal to the size goes to set and its
			// IndexOutOfBoundsException is swallowed.
			if (row > dataList.size())
				{
				for (int i=dataList.size(); i<row; i++)
					dataList.add(new String(""));
				dataList.add((String)aValue);
				}
			else
				dataList.set(row, (String)aValue);

			fireTableCellUpdated(row, col);
			}
		catch (IndexOutOfBoundsException ex){}
		catch (ClassCastException ex){}
		}

    @Override
	public Class getColumnClass(int c)
		{
		return String.class;
		}

    /**
     * No cell is editable in place; all changes go through the dialogs.
     */
    @Override
	public boolean isCellEditable(int row, int col)
		{
		return false;
		}
}

class KeyBindingTableRenderer extends DefaultTableCellRenderer
{
    @Override
	public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,boolean hasFocus,int row, int col)
	{
	try
	    {
		    // Selected rows use the look-and-feel selection colours and a bold copy of the table
		    // font.
		    setFont(table.getFont());
			if (isSelected)
			{
			setBackground(UIManager.getColor("Table.selectionBackground"));
			setForeground(UIManager.getColor("Table.selectionForeground"));
			setFont(new Font(getFont().getName(), Font.BOLD, getFont().getSize()));
			}
			else
			{
			setBackground(UIManager.getColor("Table.background"));
			setForeground(UIManager.getColor("Table.foreground"));      
			}

		// Column 0 shows the label for a known code; an unknown code falls through to the default
		// renderer with the raw value. Column 1 has its value expanded by extendMnemoString.
		if (col == 0)
		    {
		    String txt = (String)keyToTextMap.get(value);
		    if (txt != null)
			{
			setText(txt); return this;
			}			
		    }
		else if (col == 1 && value instanceof String)
		    {
		    setText(extendMnemoString((String)value)); return this; 			
		    }
	    }
	catch(Exception ex){}

	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	}
}



/**
 * Applies the same selection colours and bold font as the key-binding renderer.
 */
class CredentialMapTableRenderer extends DefaultTableCellRenderer
	{
	@Override
	public Component getTableCellRendererComponent(
		    JTable table, Object value, boolean isSelected,boolean hasFocus,int row, int col)
		{
		try
		    {
			setFont(table.getFont());
				if (isSelected)
				{
				setBackground(UIManager.getColor("Table.selectionBackground"));
				setForeground(UIManager.getColor("Table.selectionForeground"));
				setFont(new Font(getFont().getName(), Font.BOLD, getFont().getSize()));
				}
				else
				{
				setBackground(UIManager.getColor("Table.background"));
				setForeground(UIManager.getColor("Table.foreground"));      
				}
			// When the cell value is a JWTCredentialMap, column 0 shows its identity and column 1
			// its device; any other value, or a null field, falls back to default rendering with
			// the colours and font already set.
			String txt = null;
			try
				{
				if(col == 0)
					txt = ((JWTCredentialMap)value).getServerIdentity();
				else if (col == 1)
					txt = ((JWTCredentialMap)value).getDevice();
					
				if(txt != null)
					{
					setText(txt);return this;
					}
				}
			catch (ClassCastException ex){}
		    }
		catch(Exception ex){}

		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}	
	}


protected class CredentialMapTableModel extends ArrayListTableModel
	{
	public CredentialMapTableModel(JWTCredentialMap[] credentialMap) 
			{ super(credentialMap, JWTCredentialMap.class); }

	public void initColname ()
		{
	    colName = new String[2];
		colName[0] = getResourceString("adminLabel70");
		colName[1] = getResourceString("adminLabel71");
	    }

	@Override
	public Object getValueAt(int row, int col)
		{
		try
		    {
			// Column 0 gives the server identity and column 1 the device; other columns, null rows
			// and errors give null.
			JWTCredentialMap credMap = (JWTCredentialMap)dataList.get(row);			
			if(credMap == null) return null;			
			if(col == 0)
				return credMap.getServerIdentity();
			if(col != 1) return null;
		    return credMap.getDevice();
			}
		catch(Exception ex)
		    {
		    return null;
		    }
		}

		@Override
		public void setValueAt(Object aValue, int row, int col)
			{
			if(col < 0 || col > getColumnCount()) return;
			if(!(aValue instanceof JWTCredentialMap)) return;
			try
				{
				// Same padding rule as the key-binding model, but gaps are filled with new empty
				// JWTCredentialMap objects.
				if(row > dataList.size())
					{
					for(int i = dataList.size(); i < row; i++)
						dataList.add(new JWTCredentialMap());
					dataList.add((JWTCredentialMap)aValue);
					}
				else
					dataList.set(row, (JWTCredentialMap)aValue);

				fireTableCellUpdated(row, col);
				}
			catch (IndexOutOfBoundsException ex){}
			catch (ClassCastException ex){}
			}

    @Override
	public Class getColumnClass(int c)
		{
		return Object.class;
		}

    @Override
	public boolean isCellEditable(int row, int col)
		{
		return false;
		}

	}

/**
 * Routes button commands to the dialog's row operations. Each adapter normally holds one model,
 * and its table's buttons send only that table's suffix.
 */
class TableModelAdapter extends AbstractAction implements ActionListener
{
    KeyBindingTableModel  kModel;
    CredentialMapTableModel cModel;
    JTable table;

    /**
     * Chooses the field from the model's runtime type; a model of neither type leaves both fields
     * null.
     */
    public TableModelAdapter(JTable table, ArrayListTableModel model)
	{
		if (model instanceof KeyBindingTableModel)
			kModel = (KeyBindingTableModel)model;
		else if (model instanceof CredentialMapTableModel)
			cModel = (CredentialMapTableModel)model;
	this.table = table;
	}

    public TableModelAdapter(JTable table, KeyBindingTableModel kModel)
	{
	this.kModel = kModel;
	this.table = table;
	}
	
	public TableModelAdapter(JTable table, CredentialMapTableModel cModel)
		{
		this.cModel = cModel;
		this.table = table;
		}

    /**
     * Only an explicit Yes confirms; No or closing the prompt keeps the rows.
     */
    boolean confirmDelete()
	{
	int result = JOptionPane.showConfirmDialog(table, getResourceString("adminLabel44"),
		    getResourceString("adminLabel45"),
					       JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, UIManager.getIcon("OptionPane.warningIcon"));

	return (result == JOptionPane.YES_OPTION);
	}

    @Override
	public void actionPerformed(ActionEvent e)
	{
	if (e.getActionCommand().equals("addKeyBinding"))
		{
		// Add appends a null row, selects the new last row and edits it with removeIfCancelled
		// true, so a cancelled add leaves no row behind.
		kModel.addElement(null);
		int n = table.getRowCount() - 1;
		table.setRowSelectionInterval(n, n);
		editKeyBinding(table, true);
		}
	else if (e.getActionCommand().equals("editKeyBinding"))
		editKeyBinding(table, false);

	else if (e.getActionCommand().equals("duplicateKeyBinding"))
		duplicateKeyBinding(table);

	else if (e.getActionCommand().equals("removeKeyBinding"))
	    {
	    if (confirmDelete())
			{
			// Removes every selected row, not just the first, after clearing the selection.
			int[] rows = table.getSelectedRows();
			table.getSelectionModel().clearSelection();
			kModel.removeElements(rows);
			}
		}

	
	else if (e.getActionCommand().equals("addCredentialMap"))
		{
		// Same add flow as for key bindings, using the credential model and editor.
		cModel.addElement(null);
		int n = table.getRowCount() - 1;
		table.setRowSelectionInterval(n, n);
		editCredentialMap(table, true);
		}
	else if (e.getActionCommand().equals("editCredentialMap"))
		editCredentialMap(table, false);

	else if (e.getActionCommand().equals("duplicateCredentialMap"))
	    {
		duplicateCredentialMap(table);
		}
		

	else if (e.getActionCommand().equals("removeCredentialMap"))
	    {
	    if (confirmDelete())
			{
			int[] rows = table.getSelectedRows();
			table.getSelectionModel().clearSelection();
			cModel.removeElements(rows);
			}
		}
	}
}

/**
 * Shows for each cell the render entry at the same index as the first equal entry in val, so val
 * {1, 2} with render {"a", "b"} shows "b" for the value 2. Values with no match show empty text.
 */
class DoubleArrayCellRenderer extends DefaultTableCellRenderer
{
Object[] val, render;
int size;

DoubleArrayCellRenderer(Object[] val, Object[] render)
    {
    this.val = val;
    this.render = render;
	// size is the shorter length of the two arrays, or 0 when either is null, so the loop never
	// reads past either array.
	if (val == null || render == null)
		size = 0;
	else
		size = Math.min(render.length, val.length);
    }

    @Override
	public Component getTableCellRendererComponent
		(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
	try
	    {
			if (isSelected)
			{
			setBackground(UIManager.getColor("Table.selectionBackground"));
			setForeground(UIManager.getColor("Table.selectionForeground"));
			}
			else
			{
			setBackground(UIManager.getColor("Table.background"));
			setForeground(UIManager.getColor("Table.foreground"));      
			}
		String txt = null;		
		// The loop stops at the first match; any exception is printed and the cell falls back to
		// default rendering.
		for (int i=0; i<size && txt == null; i++)		
		    {
		    if (val[i].equals(value)) txt = render[i].toString();
		    }
		setText((txt != null) ? txt : "");

		setFont(table.getFont());

		return this;
	    }
	catch(Exception ex)
	    {
	    ex.printStackTrace();
	    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	    }
	}
}

}
