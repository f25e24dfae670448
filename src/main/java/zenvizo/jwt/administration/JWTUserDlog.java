/*
 * Builds a Swing dialog that edits a JWTUser: optionally its name, password pair and privilege
 * level, and always the set of connections it may use. The constructor copies the user's
 * connections, builds the panels and sets the starting OK state. The connection panel splits the
 * supplied connection names into the user's list and an available list, and the add and remove
 * buttons move entries between them. Field edits, combo changes and list moves mark the dialog
 * modified, and field edits re-check whether OK may be enabled. Nothing is written back to the
 * user until OKPressed runs and applyChange succeeds.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.ArrayListModel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.ListSelectionAdapter;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Acts as the DocumentListener for its own text fields and as the ActionListener for the privilege
 * combo and the add and remove buttons.
 */
class JWTUserDlog  
extends JBPrefs 
implements DocumentListener, ActionListener
{

	/**
	 * User being edited; it supplies the starting values and is written to only in OKPressed.
	 */
	JWTUser initUser;
	JTextField nameFld;
	JPasswordField pwdFld1;
	JPasswordField pwdFld2;

	/**
	 * Set by any field edit or button action; OKPressed writes back only when this is true.
	 */
	boolean modified;
	/**
	 * When false, the name, password and privilege panel is not built, so nameFld and the password
	 * fields stay null and only connections are saved.
	 */
	boolean complete;
	/**
	 * Compared with AdminUtilities.MODIF: in that mode the name is shown but cannot be edited or
	 * changed.
	 */
	int what;
	/**
	 * Selected privilege index, starting from the user's value and updated from the combo.
	 */
	int priv;

	/**
	 * userConnList backs the user's list model; connectionList holds every offered connection name
	 * and is used to build the available list.
	 */
	ArrayList userConnList;
	ArrayList connectionList;
	
	JList cnxJList;
	JList availJList;
	
	public JWTUserDlog(Frame parent, JWTUser user, String title, int what, ArrayList connectionList) {
		this( parent, user, title, what, connectionList, true );
	}
	
	public JWTUserDlog(Frame parent, JWTUser user, String title, int what, ArrayList connectionList, boolean complete) {

		super(parent, title, false);

		initUser = user;
		this.complete = complete;
		this.connectionList = connectionList;
		
		//Get a local copy of existing connections
		userConnList = new ArrayList();
		if ( initUser.getConnections() != null ) { 
			for ( int i = 0; i< initUser.getConnections().size(); i++ )
				userConnList.add( new String((String)initUser.getConnections().get(i)));
		}
		this.what = what;
		priv = initUser.getPrivilege();

		container = new JPanel();
		container.setLayout(new BorderLayout());

		JPanel pane = new JPanel();
		pane.setBorder(new CompoundBorder(UIConstant.emptyBorder5,
			UIConstant.raisedBorder));
		pane.setLayout(new BorderLayout(5, 5));
		if ( complete ) {
			pane.add(createNamePanel(), "North");
		}
		pane.add(createConnectionPanel(), "Center");
		container.add(pane, "Center");
		container.add(createButtonPanel(3), "South");

		// The dialog is made shorter when the name panel is left out.
		if ( complete )
			container.setPreferredSize(new Dimension(530, 470));
		else
			container.setPreferredSize(new Dimension(530, 380));
		// OK starts enabled only for a user who already has a name, so a new user with an empty
		// name must type one first; later field edits recompute this in update.
		ok.setEnabled(!"".equals(initUser.getName()));
		
		getContentPane().add(container);
		
		pack();
		UIFactory.CenterDialogRelative( parent, this );
	}

	JPanel createNamePanel() {

		JPanel pane = new JPanel();
		// Twelve components follow and fill six rows of two: label and field pairs, with pairs of
		// struts serving as spacer rows.
		pane.setLayout(new JBGridLayout(6, 2, 5, 5));
		

		JLabel lab;
		lab = UIFactory.CreateLabel(getResourceString("adminLabel13"));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		lab.setAlignmentX(1.0f);
		pane.add(lab);

		nameFld = UIFactory.CreateTextField(initUser.getName(), 25);
		// No listener is attached in modify mode, so the disabled name field never triggers
		// update.
		if (what != AdminUtilities.MODIF) {
			nameFld.getDocument().addDocumentListener(this);
		} else {
			nameFld.setEnabled(false);
		}
		nameFld.setAlignmentX(0.0f);
		pane.add(nameFld);

		pane.add(Box.createVerticalStrut(5));
		pane.add(Box.createVerticalStrut(5));


		lab = UIFactory.CreateLabel(getResourceString("adminLabel14"));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		lab.setAlignmentX(1.0f);
		pane.add(lab);

		// Both password fields start with the stored password, so an untouched pair still matches.
		pwdFld1 =
			UIFactory.CreatePasswordField(initUser.getPassword(), 25);
		pwdFld1.getDocument().addDocumentListener(this);
		pwdFld1.setAlignmentX(0.0f);
		pane.add(pwdFld1);

		lab = UIFactory.CreateLabel(getResourceString("adminLabel15"));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		lab.setAlignmentX(1.0f);
		pane.add(lab);

		pwdFld2 =
			UIFactory.CreatePasswordField(initUser.getPassword(), 25);
		pwdFld2.getDocument().addDocumentListener(this);
		pwdFld2.setAlignmentX(0.0f);
		pane.add(pwdFld2);

		pane.add(Box.createVerticalStrut(5));
		pane.add(Box.createVerticalStrut(5));

		lab = UIFactory.CreateLabel(getResourceString("adminLabel16"));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		lab.setAlignmentX(1.0f);
		pane.add(lab);

		// The combo index is the privilege value itself, so the user's privilege must lie between
		// 0 and 2 for setSelectedIndex to accept it.
		String[] priv = new String[3];
		priv[0] =
			getResourceString("adminLabel89");
		priv[1] =
			getResourceString("adminLabel90");
		priv[2] =
			getResourceString("adminLabel91");

		JComboBox combo = UIFactory.CreateComboBox(priv);
		combo.setSelectedIndex(initUser.getPrivilege());
		combo.setAlignmentX(0.0f);
		combo.addActionListener(this);
		combo.setActionCommand("priv");
		pane.add(combo);
		
		return pane;
	} // createNamePanel()----------------------------------------------------------------------------------------------------------------------

	JPanel createConnectionPanel() {
		
		ArrayListModel userConnListModel = new ArrayListModel( userConnList );
		cnxJList = UIFactory.CreateJList( userConnListModel );
		cnxJList.setCellRenderer( new ListRenderer(ListRenderer.CNX) );
		
		//Get a local copy of available connections
		ArrayList availList = new ArrayList();
		// Connections the user already has are left out; for example, offered a, b and c with the
		// user holding b, the available list is a and c.
		for (int i = 0; i< connectionList.size(); i++ ) {
			String name = new String((String)connectionList.get(i));
			if ( ! userConnList.contains(name) )
				availList.add( name );
		} 
		ArrayListModel availListModel = new ArrayListModel( availList );
		availJList = UIFactory.CreateJList( availListModel );
		availJList.setCellRenderer( new ListRenderer(ListRenderer.CNX) );
		
		//Buttons panel
		JPanel p1 = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();
		p1.setLayout(gb);
		
		int y = 0;
		JButton btn = UIFactory.CreateButton(getResourceString("adminLabel18"));
		btn.setActionCommand("add");
		btn.addActionListener(this);
		btn.setEnabled(false);
		// Each button starts disabled and is handed to a selection adapter on the list it acts on:
		// add follows the available list and remove follows the user's list.
		availJList.getSelectionModel().addListSelectionListener(new ListSelectionAdapter(btn));
		cons.anchor = GridBagConstraints.NORTH;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(2, 2, 2, 2);
		cons.weightx = 0;
		cons.weighty = 0;
		cons.gridx = 0; cons.gridy = y++;
		gb.setConstraints(btn, cons);
		p1.add(btn);
		btn = UIFactory.CreateButton(getResourceString("adminLabel19"));
		btn.setActionCommand("remove");
		btn.addActionListener(this);
		btn.setEnabled(false);
		cnxJList.getSelectionModel().addListSelectionListener(new ListSelectionAdapter(btn));
		cons.gridy = y++;
		gb.setConstraints(btn, cons);
		p1.add(btn);

		//User Connection list panel
		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout(5, 5));
		p2.add(UIFactory.CreateLabel(getResourceString("adminLabel28")),
			BorderLayout.NORTH);
		p2.add(new JScrollPane(cnxJList), BorderLayout.CENTER);

		//Available connections panel
		JPanel p3 = new JPanel();
		p3.setLayout(new BorderLayout(5, 5));
		p3.add(UIFactory.CreateLabel(getResourceString("adminLabel29")),
			BorderLayout.NORTH);
		p3.add(new JScrollPane(availJList), BorderLayout.CENTER);

		JPanel pane = new JPanel();
		Border border = new TitledBorder(UIConstant.compBorder, 
			getResourceString("adminLabel17"));
		pane.setBorder(new CompoundBorder(border, UIConstant.emptyBorder5));
		// A single row of three equal cells: the user's list, the buttons, then the available
		// list.
		pane.setLayout(new GridLayout(1, 0, 5, 5));
		pane.add(p2);
		pane.add(p1);
		pane.add(p3);
		
		return pane;
	} // createConnectionPanel()---------------------------------------------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {

		// Any action, even reselecting a privilege, counts as a modification.
		modified = true;
		String cmd = e.getActionCommand();
		
		if (cmd.equals("priv")) {
			priv = ((JComboBox) e.getSource()).getSelectedIndex();
		} else if (cmd.equals("add")) {
			Object[] cnx = availJList.getSelectedValues();
			if ( cnx != null ) {
				ArrayListModel userConnListModel = (ArrayListModel) cnxJList.getModel();
				ArrayListModel availListModel = (ArrayListModel) availJList.getModel();
				// Each selected name is added to the user's model and removed from the available
				// one; null entries are skipped.
				for ( int i=0; i<cnx.length; i++ ) {
					if ( cnx[i] != null ) {
						userConnListModel.add( (String)cnx[i] );
						availListModel.remove( (String)cnx[i] );
					}
				}
				// Clearing afterwards leaves no selection pointing at entries that have moved.
				availJList.clearSelection();
			}
		} else if (cmd.equals("remove")) {
			Object[] cnx = cnxJList.getSelectedValues();
			if ( cnx != null ) {
				ArrayListModel userConnListModel = (ArrayListModel) cnxJList.getModel();
				ArrayListModel availListModel = (ArrayListModel) availJList.getModel();
				for ( int i=0; i<cnx.length; i++ ) {
					if ( cnx[i] != null ) {
						// Mirror of add: selected names go back to the available list and leave
						// the user's list.
						availListModel.add( (String)cnx[i] );
						userConnListModel.remove( (String)cnx[i] );
					}
				}
				cnxJList.clearSelection();
			}
		}
	} // actionPerformed( ActionEvent e)--------------------------------------------------------------------------------------------------------

	protected String getResourceString(String nm) {
		return UIConstant.JWTResLoader.getResourceString(nm);
	} // getResourceString()-------------------------------------------------------------------------------------------------------------------

	public void changedUpdate(DocumentEvent e) {
	}
	public void insertUpdate(DocumentEvent e) {
		update(e);
	}
	public void removeUpdate(DocumentEvent e) {
		update(e);
	}
	/**
	 * OK stays enabled only when the name is non-empty, the first password is non-empty and the
	 * second password matches it; for example, name bob with passwords a and ab disables OK. Any
	 * exception, including BadLocationException from getText, is ignored and leaves OK as it was.
	 */
	void update(DocumentEvent e) {
		modified = true;
		try {
			Document doc = nameFld.getDocument();
			String text = doc.getText(0, doc.getLength());
			boolean valid = !"".equals(text);
			if (valid) {
				String pwd1 = new String(pwdFld1.getPassword());
				valid = !"".equals(pwd1);
				if (valid) {
					String pwd2 = new String(pwdFld2.getPassword());
					valid = !"".equals(pwd2) && pwd1.equals(pwd2);
				}
			}
			ok.setEnabled(valid);
		} catch (BadLocationException ex) {;
		} catch (Exception ex) { ; }
	}
	

	/**
	 * Writes back only if applyChange returns true; otherwise super.OKPressed is not reached.
	 */
	public void OKPressed() {
		if ( applyChange() ) {
			if (modified) {
				if (complete) {
					// In modify mode the stored name is kept.
					if (what != AdminUtilities.MODIF) {
						initUser.setName(nameFld.getText());
					}
					String pwd1 = new String(pwdFld1.getPassword());
					String pwd2 = new String(pwdFld2.getPassword());
					// The password changes only when the pair is non-empty and matches; otherwise
					// the stored password stays.
					if ( ! "".equals(pwd2) && pwd1.equals(pwd2))  {
						initUser.setPassword(pwd1);
					}
					initUser.setPrivilege(priv);
				}
				// Connections are saved in every mode, taken from the list model that add and
				// remove edited.
				ArrayListModel userConnListModel = (ArrayListModel) cnxJList.getModel();
				initUser.setConnections( userConnListModel.getList() );
			}
						
			super.OKPressed();
		}
	} // OKPressed------------------------------------------------------------------------------------------------------------------------------
}
