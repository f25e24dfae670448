/*
 * Dialog listing the logged-in user's connections, from which one can be picked and its terminal
 * preferences edited and saved through the UserLevelAdminUI. A selection enables OK and the
 * preferences button, and a double click confirms. Advanced users also get a button that opens
 * JWTUserDlog on their own account and reloads the list after the server update. Saved preferences
 * are also recorded as Properties in the caller's connectionPrefsMap under the connection name.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenvizo.jwt.TerminalPreferences;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.ArrayListModel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.ListSelectionAdapter;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

class ConnectionDlog extends JBPrefs implements ListSelectionListener {
	
    protected JList userConnectionJList;
	
	ArrayList             userConnList;
    JList                 cnxJList;
	JList                 availJList;
	
	/**
	 * This map comes from the caller, and showPrefsDlog puts each saved connection's Properties in
	 * it under the connection's name.
	 */
	HashMap connectionPrefsMap;
	UserLevelAdminUI adminUI;
	
    ConnectionDlog( Frame f, String title, UserLevelAdminUI adminUI, HashMap connectionPrefsMap ) {
        super( f, title, false );
       	this.adminUI = adminUI; 
        this.connectionPrefsMap = connectionPrefsMap;
        container = new JPanel();
        container.setLayout( new BorderLayout() );
        container.setBorder( UIConstant.emptyBorder5 );
        JPanel pane = new JPanel();
        pane.setLayout( new BorderLayout( 5, 5 ) );
        pane.setBorder( new CompoundBorder( UIConstant.raisedBorder, UIConstant.emptyBorder5 ));
        pane.add( createConnectionListPanel(), BorderLayout.CENTER );
        pane.add( createCommandPanel(), BorderLayout.SOUTH );
        container.add( pane, BorderLayout.CENTER );
        container.add( createButtonPanel( 3 ), BorderLayout.SOUTH );
        // The width is fixed at 420 pixels while the height keeps the value computed from the
        // layout.
        container.setPreferredSize( new Dimension( 420, container.getPreferredSize().height ));
        // A ListSelectionAdapter is given the OK button and hooked to the list selection, the same
        // wiring used for the preferences button.
        userConnectionJList.getSelectionModel().addListSelectionListener( new ListSelectionAdapter( ok ));
        ok.setEnabled( false );
        getContentPane().add( container );
        pack();
        centerDialog();
    }
    
	JPanel createConnectionListPanel() {
		
		JPanel pane = new JPanel();
		pane.setLayout( new BorderLayout());
		JLabel lab = UIFactory.CreateLabel( getResourceString( "adminLabel20" ));
		pane.add( lab, BorderLayout.NORTH );
		
        // The rows are the appletUser's connection names, drawn by the connection renderer.
        ArrayListModel lstModel = new ArrayListModel( getAppletUser().getConnections());
        userConnectionJList = UIFactory.CreateJList( lstModel );
        MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked( MouseEvent e ) {
                // A double click confirms in the same way as pressing OK.
                if ( e.getClickCount() == 2 ) {
                    OKPressed();
                }
            }
        };
        userConnectionJList.addMouseListener( mouseListener );
        userConnectionJList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        userConnectionJList.setCellRenderer( new ListRenderer( ListRenderer.CNX ));
        JScrollPane scroll = new JScrollPane( userConnectionJList );
        pane.add( scroll, BorderLayout.CENTER );
		return( pane );	
	}

	JPanel createCommandPanel() { 
		JPanel p1 = new JPanel( new FlowLayout( FlowLayout.RIGHT ));
		JPanel p2 = new JPanel( new GridLayout( 1, 0, 5, 5 ));
		JButton btn = UIFactory.CreateButton( getResourceString( "adminLabel36" ));
		userConnectionJList.getSelectionModel().addListSelectionListener( new ListSelectionAdapter( btn ));
		btn.setEnabled( false );
		btn.addActionListener( new ActionListener() {      
			public void actionPerformed( ActionEvent e ) {
        		showPrefsDlog(); 
        	}
		});
		p2.add( btn );
		// Only advanced users get the button to edit their own account and connection list from
		// here.
		if ( AdminUtilities.isAdvancedUser( getAppletUser() )) {
			btn = UIFactory.CreateButton( getResourceString( "adminLabel21" ));
			btn.addActionListener( new ActionListener() {      
				public void actionPerformed( ActionEvent e ) {
        			showJWTUserDlog(); 
        		}
			});
			p2.add( btn );
		}
		p1.add( p2 );
		return( p1 );
	}
    
    // Shows modal Preferences Dialog. If "Validated" save preference properties in corresponding HashMap entry.
	void showPrefsDlog() {
		Properties    prop = null;
		PrefsModel model = null;
		String connection = getSelectedConnection();
		// Preferences are looked up in order: first those of the selected connection, then the
		// user defaults, then the global defaults under "-", "-". If all three are null, the
		// dialog is not shown.
		if ( connection != null ) {										// if connection selected
			ArrayList list = null;
			list = adminUI.getPreferences( connection ); 	
			if ( list == null )
				list = adminUI.getDefaultUserPref();
			if ( list == null )
				list = adminUI.getPreferences( "-", "-" );				// "-", "-" means default preferences
			if ( list == null )
				return;
            model = new PrefsModel( AdminUtilities.getHashFromList( list ));
		}
		// all preference pages except three of them
		int what = TerminalPreferences.ALL - 16 - 256 - 4;  
		TerminalPreferences tprefs = new TerminalPreferences( model, model, null, what );
		tprefs.setButtonText( 1, "Save" );
		tprefs.setVisible( true );
        // Nothing is stored unless the dialog was validated. The list goes to the server, and the
        // Properties go into connectionPrefsMap, only when the conversion yields a non-null list.
        if ( tprefs.isValidated() ) {
            prop = tprefs.getPrefsModel().getProperties();
            ArrayList list = AdminUtilities.getListFromHash( tprefs.getPrefsModel() );
            if ( list != null ) {
            	adminUI.setPreferences( connection, list );
				connectionPrefsMap.put( connection, prop ); 
            }
        }
        tprefs = null;
    }

	// Shows modal JWTUserDlog. If validated, saves the applet user 
	// and refreshes its connection list. 
	void showJWTUserDlog() {
		String title = getResourceString( "adminTitle3" ) + getAppletUser().getName();
		ArrayList list = null;
		try {
			// The full connection list is fetched first so that JWTUserDlog can offer every
			// connection; a failure shows an alert and skips the dialog.
			list = adminUI.admin.listConnection();
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			adminUI.alert( ex.getMessage() );
			return;
		}
        JWTUserDlog dlog = new JWTUserDlog( UIFactory.GetFrame( this ), getAppletUser(), title, AdminUtilities.MODIF, list, false );
        dlog.setVisible( true );
        if ( dlog.isValidated() ) {
        	try {
        		// The same appletUser object handed to the dialog is sent to updateUser, and the
        		// returned date and connections are copied back onto it.
        		JWTUser user = adminUI.admin.updateUser( getAppletUser() );
                if ( user != null ) {	
        		// update appletUser due to possibly modified values		
                    getAppletUser().setDate( user.getDate());
                    getAppletUser().setConnections( user.getConnections());
                    // Replacing the model refreshes the rows, and JList clears the selection when
                    // its model changes.
                    userConnectionJList.setModel( new ArrayListModel( user.getConnections()));
        		}
        	}
            catch ( Exception ex ) {
				ex.printStackTrace();
                adminUI.alert( ex.getMessage() );
            }
        }
	}
	
	String getSelectedConnection() {
		return( (String)userConnectionJList.getSelectedValue() );
	}
	
	public void valueChanged( ListSelectionEvent e ) {
		ok.setEnabled( userConnectionJList.getSelectedValue() != null );
	} 

    public JWTUser getAppletUser() {
        return( adminUI.getAppletUser() );
    }

	/** Returns the string corresponding to the given resource name.
 *
 *@param nm name of the key whose value is to be retreived.
 * @return the string corresponding to the given resource name.
 */
    protected String getResourceString(String nm) { 
		return UIConstant.JWTResLoader.getResourceString( nm );
	}
}
