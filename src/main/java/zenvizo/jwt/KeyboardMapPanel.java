/*
 * Lets the user bind host function keys (the PF, PA, paging, Enter, Clear, Attention, Reset and
 * Break keys) to local key combinations, and writes the result back into the preferences model.
 * The stored map runs from an encoded key combination to a function token. The constructor inverts
 * it so each token gets one row in a read-only two-column table. Selecting a row loads its
 * combination into a text field, and pressing keys there records a new one. The assign and
 * unassign buttons change the table model, whose change events rebuild the forward map and store
 * it under the same property.
 */
package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.ListSelectionAdapter;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * A panel pane to assign keys to functions
 */
 
public class KeyboardMapPanel extends JPanel implements KeyListener, TableModelListener {

  protected PrefsModel prefsModel;
 	JTable keyboardMapTable;
  /**
   * Pending combination in the encoded form built by keyPressed, such as "_17_65". It is set by
   * key presses and by row selection, cleared by unassign, and read by assign; empty means there
   * is nothing to assign.
   */
  String assign;
  
  /**
   * Function tokens used as values of the preferences map. The index into this array is the table
   * row, so it must stay parallel to keysDefineDesc (34 entries each).
   */
  static String[] keysDefine = new String[] {
  "[pf1]", "[pf2]", "[pf3]", "[pf4]", "[pf5]", "[pf6]", "[pf7]",
  "[pf8]", "[pf9]", "[pf10]", "[pf11]", "[pf12]", "[pf13]", "[pf14]",
  "[pf15]", "[pf16]", "[pf17]", "[pf18]", "[pf19]", "[pf20]", "[pf21]",
  "[pf22]", "[pf23]", "[pf24]", "[pageup]", "[pagedn]", "[enter]",
  "[clear]", "[attn]", "[pa1]", "[pa2]", "[pa3]", "[reset]", "[break]" };

  /**
   * Display names for the first column, index for index with keysDefine.
   */
  static String[] keysDefineDesc = new String[] {
  "F1", "F2", "F3", "F4", "F5", "F6", "F7",
  "F8", "F9", "F10", "F11", "F12", "F13", "F14",
  "F15", "F16", "F17", "F18", "F19", "F20", "F21",
  "F22", "F23", "F24", "Page Up", "Page Down", "Enter",
  "Clear", "Attention", "PA1", "PA2", "PA3", "Reset", "Break" };

  public KeyboardMapPanel(PrefsModel model) {
    this.prefsModel = model;
    assign = "";

    HashMap map = null;

    if (prefsModel != null) {
      // Any exception here, such as a failed cast, is swallowed and leaves map null, so the
      // default map below is used.
      try { map = (HashMap)prefsModel.getVolatileProperty("userKeyboardMap"); } catch (Exception ex) { }
    }

    if (map == null) {
      // The default map object itself becomes the property. Edits never write into it, because the
      // table works on the inverted map and tableChanged stores a newly built one.
      map = TerminalDisplay.DefaultUserKeyboard.defaultKeyboardMap;
      prefsModel.setVolatileProperty("userKeyboardMap", map);
    }
    
    // inverse map
		HashMap reverseMap = new HashMap();
		// Inverts combination→token into token→combination. If two combinations name the same
		// token, only one survives: whichever the HashMap iterates last.
		Iterator iter = map.entrySet().iterator();
		Map.Entry entry;
    String existing;
		
    while ( iter.hasNext() ) {
			entry = (Map.Entry)iter.next();
      reverseMap.put(entry.getValue(), entry.getKey());
		}
		
		// Every defined token gets a value, with "" for unbound ones, so column 1 never yields
		// null for a real row and the equals() calls in assign work on strings. Tokens outside
		// keysDefine stay in the map without a row, and tableChanged writes them back.
		for ( int i = 0; i < keysDefine.length; i++ ) {
      existing = (String)reverseMap.get(keysDefine[i]);
      if (existing == null) reverseMap.put(keysDefine[i], "");
		}

    KeyboardMapTableModel keyboardMapTableModel = new KeyboardMapTableModel( reverseMap );

    keyboardMapTable = new JTable(keyboardMapTableModel);
    // Every column reports String.class, so this renderer draws the whole table.
    keyboardMapTable.setDefaultRenderer(String.class, new KeyboardMapTableRenderer());

 		setLayout(new BorderLayout());
 		setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("Preferences.title36")) );
    add(createTablePanel(keyboardMapTable), BorderLayout.CENTER);
    
 		// The listener is attached only after the table is built, so preferences are rewritten on
 		// later edits and not during construction.
 		keyboardMapTableModel.addTableModelListener(this);
  }

 	JPanel createTablePanel(JTable table) {
	
 		JPanel pane = new JPanel();
 		pane.setBorder(UIConstant.emptyBorder5);
    pane.setLayout(new BorderLayout(5, 10));

    // Height is fixed at 220 pixels while width follows the table, so the 34 rows scroll instead
    // of setting the dialog's height.
    JScrollPane scroll = new JScrollPane(table){
      public Dimension getPreferredSize() {
  		  Dimension d = super.getPreferredSize();
		    return new Dimension(d.width, 220);
      }
    };

    pane.add(scroll, BorderLayout.CENTER);
 
 		JPanel assignPane = new JPanel();
 		assignPane.setLayout( new BorderLayout() );
 		
 		JPanel rowPanel = new JPanel();
    rowPanel.setLayout( new BoxLayout(rowPanel, BoxLayout.X_AXIS) );
    JLabel lab = UIFactory.CreateLabel( getResourceString("Preferences.label87") );
    rowPanel.add(lab);

    JTextField fld = UIFactory.CreateTextField("", 25);
    DefaultListSelectionModel selModel = (DefaultListSelectionModel)table.getSelectionModel();
    selModel.addListSelectionListener( new SelectionAdapter(fld) );
    // The field is read-only, so typed characters never enter it. Its text comes only from the
    // selection adapter and from keyPressed, which this panel receives as the field's key
    // listener.
    fld.setEditable(false);
    fld.addKeyListener( this );
    rowPanel.add(fld);
  	assignPane.add(rowPanel, BorderLayout.NORTH);
 
    AssignAdapter adapt = new AssignAdapter(fld);
  	rowPanel = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
  	JPanel buttonGroup = new JPanel( new GridLayout(1, 0, 5, 5) );
    JButton btn = UIFactory.CreateButton( getResourceString("Preferences.label84") );
    btn.setActionCommand( "assign" );
    btn.addActionListener( adapt );
    selModel.addListSelectionListener( new ListSelectionAdapter(btn, true) );
  	buttonGroup.add(btn);

    btn = UIFactory.CreateButton( getResourceString("Preferences.label85") );
    btn.setActionCommand( "unassign" );
    btn.setEnabled(false);
    btn.addActionListener( adapt );
    selModel.addListSelectionListener( new ListSelectionAdapter(btn) );
  	buttonGroup.add(btn);
  	rowPanel.add(buttonGroup);
  	assignPane.add(rowPanel, BorderLayout.SOUTH);

  	pane.add(assignPane, BorderLayout.SOUTH);
  	return pane;
 	}

  /**
   * Binds the pending combination to the selected row, first taking it away from any other row
   * that holds it, so each combination stays on at most one function.
   */
  void assign() {
    // check if already exists
		// confirm replace y / n

    int row = keyboardMapTable.getSelectedRow();
    // Without a pending code there is nothing to assign.
    if (row == -1 || assign.equals("")) return;
    
    KeyboardMapTableModel model = (KeyboardMapTableModel)keyboardMapTable.getModel();
    String existingValue;
    int idx = -1;

    // Looks for another row with the same combination; a match on the selected row itself is
    // passed over. Example: assigning "_17_65" to row 3 while row 0 holds it sets idx to 0.
    for (int i = 0; i < model.getRowCount(); i++) {
      existingValue = (String)model.getValueAt(i, 1);
      if (!existingValue.equals(assign)) continue;
      if (i != row) { idx = i; break; }
    }

    if (idx != -1) {
      String currentKey = (String)model.getValueAt(idx, 0);
      String targetKey = (String)model.getValueAt(row, 0);
      int ret = confirmReplace( getStringRepresentation(assign), currentKey, targetKey );
      // Only button index 0, Replace, goes on: Cancel or closing the dialog stops the change.
      if (ret != 0) return;
      // Each setValueAt fires a cell update, so a replace rewrites the preferences twice: first
      // with the old row cleared, then with the new binding.
      model.setValueAt("", idx, 1);
    }

    model.setValueAt(assign, row, 1);
  }

  /**
   * Clears every selected row, not just the lead one, and resets the field and the pending
   * combination. With no selection nothing changes.
   */
  void unassign(JTextField fld) {
    int[] rows = keyboardMapTable.getSelectedRows();
    if (rows.length > 0) {
      KeyboardMapTableModel model = (KeyboardMapTableModel)keyboardMapTable.getModel();
      for (int i = 0; i < rows.length; i++) model.setValueAt("", rows[i], 1);
      fld.setText("");
      assign = "";
    }
  }

 	public void tableChanged(TableModelEvent e) {
    // don't use the event, simply copy the data
    // in case a lot of cells are affected at once.

    KeyboardMapTableModel model = (KeyboardMapTableModel)e.getSource();
    // Builds a fresh combination→token map from the model, leaving out cleared tokens, and
    // replaces the property with it. If two tokens shared a combination only one would be kept,
    // which assign prevents.
    HashMap map = model.getKeyboardMap();
    
    HashMap rmap = new HashMap();
		Iterator iter = map.entrySet().iterator();
		Map.Entry entry;
		
    while ( iter.hasNext() ) {
			entry = (Map.Entry)iter.next();
			if (!((String)entry.getValue()).equals("")) rmap.put(entry.getValue(), entry.getKey());
		}

    prefsModel.setVolatileProperty("userKeyboardMap", rmap);
  }

  /** Records the pressed key combination as "_"-separated key codes,
  * shows it in the source text field and consumes the event.
  */
	public void keyPressed(KeyEvent e) {
    int kCode = e.getKeyCode();
    StringBuffer buff = new StringBuffer();
    String txt;

    // Check for required modifier keys
    if (e.isControlDown()) buff.append("_" + e.VK_CONTROL);
    if (e.isAltDown()) buff.append("_" + e.VK_ALT);
    if (e.isShiftDown()) buff.append("_" + e.VK_SHIFT);
    // Don't translate local modifier keys
    if (kCode != e.VK_CONTROL && kCode != e.VK_ALT && kCode != e.VK_SHIFT)
       buff.append("_" + kCode);

    // Example: Ctrl+Shift+A gives "_17_16_65" (VK_CONTROL 17, VK_SHIFT 16, VK_A 65). Modifiers
    // always come first, in Ctrl, Alt, Shift order. Pressing Shift alone gives just "_16", because
    // a modifier's own key code is not appended again.
    txt = new String(buff);

    try {
      // If the source is not a text component, the cast fails silently and assign keeps its
      // previous value.
      JTextComponent text = (JTextComponent)e.getSource();
      text.setText( getStringRepresentation(txt) );
      assign = txt;
    } catch (Exception ex) { }

    // Consume the event. No other action will take place upon return
    e.consume();
  }

	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	/**
	 * Returns the index of the chosen button (0 for the first, 1 for Cancel) or
	 * JOptionPane.CLOSED_OPTION when the dialog is closed. Cancel is the initially selected
	 * button.
	 */
	protected int confirmReplace(String assignString, String currentKey, String targetKey) {
    Object[] message = new Object[2];
		String[] buttons = new String[2];
    buttons[0] = getResourceString("Preferences.label86");
    buttons[1] = getResourceString("UIFactory.labelCancel");
		String mess;
		int i, j;
		StringBuffer buff;

		// Fills the first template's two "%s" markers, in order, with the combination text and the
		// key that holds it now. Both markers must exist, since a missing one makes indexOf return
		// -1 and substring throw. Example: "%s is used by %s" with "Ctrl+A" and "F1" gives "Ctrl+A
		// is used by F1".
		mess = getResourceString("Preferences.label82");
    i = mess.indexOf("%s");
    buff = new StringBuffer(mess.substring(0, i));
    buff.append(assignString);
    j = mess.indexOf("%s", i + 2);
    buff.append(mess.substring(i + 2, j));
    buff.append(currentKey);
		buff.append(mess.substring(j + 2));
    message[0] = UIFactory.CreateLabel( new String(buff) );

    // The second template has one marker, filled with the key that would receive the combination.
    mess = getResourceString("Preferences.label83");
    i = mess.indexOf("%s");
    buff = new StringBuffer(mess.substring(0, i));
    buff.append(targetKey);
		buff.append(mess.substring(i + 2));
    message[1] = UIFactory.CreateLabel( new String(buff) );

    int ret = JOptionPane.showOptionDialog(this,
                                           message,
                                           getResourceString("warning"),
                                           JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.WARNING_MESSAGE,
                                           null,
                                           buttons,
                                           buttons[1]);

    return ret;
	}

  /**
   * Turns an encoded combination into readable text by joining KeyEvent.getKeyText names with "+",
   * so "_17_65" becomes "Ctrl+A" under the default key names. Tokens that don't parse as integers
   * are dropped, and null stays null.
   */
  String getStringRepresentation(String keyCodes) {
    if (keyCodes == null) return null;
    
    String [] tokens = UIFactory.tokenize(keyCodes, "_");
    StringBuffer buff = new StringBuffer();
    
    for (int i = 0; i < tokens.length; i++) {
      try {
        buff.append( KeyEvent.getKeyText( Integer.parseInt(tokens[i]) ) );
        if (i < tokens.length - 1) buff.append("+");
      } catch (Exception ex) { }
    }

    return new String(buff);
  }

  protected static String getResourceString(String key) {
    return UIConstant.UIResLoader.getResourceString(key);
  }
  
  protected ImageIcon getImageIcon(String key) {
    return UIConstant.UIResLoader.getImageIcon(key);
  }

 	/**
 	 * Table model over the token→combination map: row i is keysDefine[i], column 0 shows its
 	 * display name and column 1 its combination. getKeyboardMap hands out this same map, so writes
 	 * made here are what tableChanged reads.
 	 */
 	protected class KeyboardMapTableModel extends AbstractTableModel {
    HashMap map;
    String[] colName;

    public KeyboardMapTableModel(HashMap map) {
      this.map = map;
      colName = new String[2];
      colName[0] = getResourceString("Preferences.label80");
      colName[1] = getResourceString("Preferences.label81");
		}
	
		HashMap getKeyboardMap() {
      return map;
		}
	
    public Object getValueAt(int row, int col) {
			try {
        // A row outside keysDefine throws inside the try and yields null.
        if (col == 0) return keysDefineDesc[row];
        else if (col == 1) return map.get(keysDefine[row]);
        else return null;
      } catch (Exception ex) { }
      
      return null;
 		}
	
    /* finally set the cell from which our table gathers the data */
    public void setValueAt(Object aValue, int row, int col) {

    	// Only the combination column accepts writes, and only strings. The cell update fired
    	// afterwards is what triggers tableChanged.
    	if ( col != 1 ) return;
      if (! (aValue instanceof String) ) return;
 
			try {
        // A row past the token array throws an IndexOutOfBoundsException, which is swallowed, and
        // no event is fired.
        map.put(keysDefine[row], aValue);
        fireTableCellUpdated(row, col);
			} catch (IndexOutOfBoundsException ex) { }

    }
   
    public int getColumnCount() {
      return 2;
		}
 
    public int getRowCount() {
    	return keysDefine.length;
    }
   
    public Class getColumnClass(int c) {
      return String.class;
    }
 
    public String getColumnName(int col) {
      try {
      	return colName[col];
      } catch (Exception ex) { }
      
      return null;
    }
 
    /**
     * No cell is edited in place; values change only through assign and unassign.
     */
    public boolean isCellEditable(int row, int col) {
    	return false;
    }

	}

 	/**
 	 * Shows the display name in column 0 and the readable combination in column 1. A null value
 	 * keeps the base renderer's text.
 	 */
 	class KeyboardMapTableRenderer extends BasicTableRenderer {
 		
 		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
 
	    JLabel lab = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
 	
      try {
        try {
          if (value != null) {
            if (col == 0) lab.setText( (String)value );
            else lab.setText( getStringRepresentation((String)value) );
          }
        } catch (ClassCastException ex) { }
      } catch (Exception ex) { }
         
      return lab;
 		}
 	}

	// show the selected row's key assignment in the text field.
 	class SelectionAdapter implements ListSelectionListener {
 		
    JTextField fld;
 		
 		public SelectionAdapter(JTextField fld) {
      this.fld = fld;
    }
 
    public void valueChanged(ListSelectionEvent e) {
     	int row = keyboardMapTable.getSelectedRow();
      if (row == -1) return;
 
      KeyboardMapTableModel model = (KeyboardMapTableModel)keyboardMapTable.getModel();
      // Loads the selected row's combination into assign, so pressing Assign without a new key
      // press stores the row's own combination again. Focus then moves to the field so the next
      // key press is captured there.
      assign = (String)model.getValueAt(row, 1);
      fld.setText( getStringRepresentation(assign) );
      fld.requestFocus();
    }
 	}

 	class AssignAdapter implements ActionListener {
 		
    JTextField fld;
 		
 		public AssignAdapter(JTextField fld) {
      this.fld = fld;
    }
 
   	public void actionPerformed(ActionEvent e){
      // Dispatches on the action command set on each button in createTablePanel.
      String cmd = e.getActionCommand();
      if (cmd.equals("assign")) assign();
      else if (cmd.equals("unassign")) unassign(fld);
    }
  }

}
