/*
 * Dialog in which the logged-in user changes its own password. The old, new and verification
 * fields share one document listener, which enables OK only while the old password matches the
 * user's current one and both new entries are non-empty and equal. applyChange checks the old
 * password and the match again and stores the new password, which the caller reads back through
 * getNewPassword. The user object itself is left unchanged here.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

class ChangePasswordDlog extends JBPrefs implements DocumentListener {
	
    ArrayList             userConnList;
    JList                 cnxJList;
	JList                 availJList;
	
    JPasswordField		  oldPwdFld;
    JPasswordField		  newPwdFld;
    JPasswordField		  verifPwdFld;
    
    String                newPassword;
    JWTUser				  appletUser;

    ChangePasswordDlog( Frame f, String title, JWTUser appletUser ) {
        super( f, title, false );
        
        this.appletUser = appletUser; 
        
        container = new JPanel();
        container.setLayout( new BorderLayout() );
        JPanel pane = new JPanel();
        pane.setBorder( new CompoundBorder( UIConstant.emptyBorder5, UIConstant.raisedBorder ));
        pane.setLayout( new BorderLayout( 5, 5 ) );
        pane.add( createNamePanel(), BorderLayout.CENTER );
        container.add( pane, BorderLayout.CENTER );
        container.add( createButtonPanel( 3 ), BorderLayout.SOUTH );
        container.setPreferredSize( new Dimension( 460, 280 ));
        // OK stays disabled until the listener sees a valid combination, so the dialog cannot be
        // confirmed untouched.
        ok.setEnabled( false );
        getContentPane().add( container );
        pack();
        centerDialog();
    }
    
	JPanel createNamePanel() {
		
		JPanel pane = new JPanel();
		pane.setLayout( new BorderLayout( 5, 5 ));
		pane.setBorder( UIConstant.emptyBorder5 );
		// label text containing user name
		JLabel lab = UIFactory.CreateLabel( getResourceString( "adminLabel22" ) + " " + appletUser.getName());
		pane.add( lab, BorderLayout.NORTH );
		
		JPanel p = new JPanel();
		p.setLayout( new JBGridLayout( 3, 2, 5, 5 ));
		
		// old password field
		lab = UIFactory.CreateLabel( getResourceString( "adminLabel23" ));
		lab.setHorizontalAlignment( SwingConstants.RIGHT );
		lab.setAlignmentX(1f);
        p.add( lab );
		oldPwdFld = UIFactory.CreatePasswordField( "", 25 );
		oldPwdFld.getDocument().addDocumentListener( this );
		p.add( oldPwdFld );
		
		// new password field
		lab = UIFactory.CreateLabel( getResourceString( "adminLabel24" ));
		p.add( lab );
		lab.setHorizontalAlignment( SwingConstants.RIGHT );
		lab.setAlignmentX(1f);
		newPwdFld = UIFactory.CreatePasswordField( "", 25 );
		newPwdFld.getDocument().addDocumentListener( this );
		p.add( newPwdFld );
		
 		// verif password field
		lab = UIFactory.CreateLabel( getResourceString( "adminLabel25" ));
		p.add( lab );
		lab.setHorizontalAlignment( SwingConstants.RIGHT );
		lab.setAlignmentX(1f);
		verifPwdFld = UIFactory.CreatePasswordField( "", 25 );
		verifPwdFld.getDocument().addDocumentListener( this );
		p.add( verifPwdFld );
		
		pane.add( p, BorderLayout.CENTER );
		return( pane );	
	}

    String getNewPassword() {
        return( newPassword );
    }

    void setNewPassword( String value ) {
        // A null value clears the stored password; any other value is kept as its own String.
        if ( value == null )
            newPassword = null;
        else
            newPassword = new String( value );
    }

	/**
	 * Attribute changes do not alter the text, so only inserts and removals trigger revalidation.
	 */
	public void changedUpdate( DocumentEvent e ) {
	}
	
	public void insertUpdate( DocumentEvent e ) {
		update( e );
	}

	public void removeUpdate( DocumentEvent e ) {
		update( e );
	}
    
    void update( DocumentEvent e ) {
    	try {
    		Document document = oldPwdFld.getDocument();
    		String oldPassword = document.getText( 0, document.getLength());
 			// The typed old password is compared in plain text with the one held on appletUser.
 			// For example, with a stored "abc", typing "ab" keeps OK off, and the third character
 			// turns OK on only if the new and verification fields already hold the same non-empty
 			// text.
 			boolean valid = ! "".equals( oldPassword ) && oldPassword.equals( appletUser.getPassword());
   			if ( valid ) {
	        	String newPassword = new String( newPwdFld.getPassword());
				valid = ! "".equals( newPassword );
				if ( valid ) {
					String verification = new String( verifPwdFld.getPassword());
				 	valid = ! "".equals( verification ) && newPassword.equals( verification );
				}
			}
			// If an exception is thrown, the button keeps its previous state.
			ok.setEnabled( valid );
		}
		catch ( BadLocationException ex ) {
		}
    	catch ( Exception ex ) {
    	}
    }
    
	public boolean applyChange() {
		// Returns false after an alert when the old password is wrong or the two new entries
		// differ. Only on success is the new password stored.
		String oldPassword = new String( oldPwdFld.getPassword());
		if ( ! oldPassword.equals( appletUser.getPassword())) {
			AdminUtilities.Alert( null, getResourceString( "adminLabel26" ));
			return false; 
    	}
    	String newPassword = new String( newPwdFld.getPassword());
    	String verification = new String( verifPwdFld.getPassword());
    	if ( ! newPassword.equals( verification )) {
			AdminUtilities.Alert( null, getResourceString( "adminLabel27" ));
			return false; 
    	}
    	setNewPassword( newPassword );
    	return( true );		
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
