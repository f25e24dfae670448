/*
 * Applies an administrator's pending edits to the server through an Administration. doUpdate walks
 * a map of connection work entries and then a map of user entries, calling delete, create or
 * modify for each flagged one, and then sends an optional print server configuration and default
 * preferences. Each server call has its own try block, so one failure raises an alert and the rest
 * of the batch goes on. alert turns server messages that begin with an ERR code into localized
 * text.
 */
package zenvizo.jwt.administration;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import zenvizo.printer.AdtPrintServerDef;
import zenvizo.printer.PrintServerConf;
import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;

public class AdministrationUI {

    Administration admin;
    Component component;

    public AdministrationUI( Administration admin, Component component ) {
    	this.admin = admin;
    	this.component = component;
    }

    /**
     * Each map value is a WorkObject whose obj is a JWTConnection or a JWTUser, and its delete,
     * create and modif flags are tested in that order, so delete wins. Passing null for psd or
     * defaultPrefsModel skips that step.
     */
    void doUpdate( HashMap workConnMap, HashMap workUserMap, PrintServerConf psd, PrefsModel defaultPrefsModel ) {
        Cursor cursor = component.getCursor();
        component.setCursor( new Cursor( Cursor.WAIT_CURSOR ));
        WorkObject work;
        // Connections go first so that deleting a connection can flag the users that still refer
        // to it, and the user loop below then saves those users.
        Iterator iter = workConnMap.values().iterator();
        while ( iter.hasNext() ) {
        	work = (WorkObject)iter.next();
        	JWTConnection connection = (JWTConnection)work.obj;
            if ( work.delete ) {
                try {
                    // delete connections
                    admin.deleteConnection( connection.getName());
                    // delete connections references in Users                  
                    Iterator userIterator = workUserMap.values().iterator();
                    while ( userIterator.hasNext() ) {
                    	work = (WorkObject)userIterator.next();
                    	JWTUser user = (JWTUser)work.obj;
                    	// Users flagged for deletion are left alone, since their connection list
                    	// will not be saved.
                    	if ( ! work.delete ) { // no need to update the connection name if the user is about to be deleted
	                    	ArrayList list = user.getConnections();
	                    	if ( list != null ) {
	                    		// Only the first occurrence of the connection name is removed from
	                    		// the user's list.
	                    		int index = list.indexOf( connection.getName());
	                    		if ( index > -1 ) {
	                    			list.remove( index );
	                    			user.setConnections( list );
	                    			// Setting modif queues this user for updateUser in the second
	                    			// loop, unless its create flag is also set, because create is
	                    			// tested first.
	                    			work.modif = true; 
	                    		}
	                    	}
                    	}
                    }
                }
                catch ( Exception ex ) {
                	String message = getResourceString( "adminLabel78" ) + ": " + connection.getName();
                    alert( message, ex.getMessage() );
                }
            }
            else if ( work.create ) {
                try {
                    admin.createConnection( connection );
                }
                catch ( Exception ex ) {
                	String message = getResourceString( "adminLabel79" ) + ": " + connection.getName();
                    alert( message, ex.getMessage() );
                }
            }
            else if ( work.modif ) {
                try {
                    admin.modifConnection( connection );
                }
                catch ( Exception ex ) {
                	String message = getResourceString( "adminLabel80" ) + ": " + connection.getName();
                    alert( message, ex.getMessage() );
                }
            }
        }
        iter = workUserMap.values().iterator();
        while ( iter.hasNext() ) {
        	work = (WorkObject)iter.next();
        	JWTUser user = (JWTUser)work.obj;
            if ( work.delete ) {
                try {
                    // The logged-in user is never deleted; the request is skipped without an alert
                    // so the applet keeps its session user.
                    if ( ! getAppletUser().getName().equals( user.getName()))
                        admin.deleteUser( user );
                }
                catch ( Exception ex ) {
                	String message = getResourceString( "adminLabel81" ) + ": " + user.getName();
                    alert( message, ex.getMessage() );
                }
            }
            else if ( work.create ) {
                try {
                    admin.createUser( user );
                }
                catch ( Exception ex ) {
                	String message = getResourceString( "adminLabel82" ) + ": " + user.getName();
                    alert( message, ex.getMessage() );
                }
            }
            else if ( work.modif ) {
                try {
                    // The user returned by the server replaces the local one. If it is the
                    // logged-in user, its date, privilege, password and connections are copied
                    // onto the shared appletUser so that other screens see the new values.
                    user = admin.updateUser( user );
                    if ( getAppletUser().getName().equals( user.getName() )) {
                        // update if applet user
                        getAppletUser().setDate( user.getDate());
                        getAppletUser().setPrivilege( user.getPrivilege());
                        getAppletUser().setPassword( user.getPassword());
                        getAppletUser().setConnections( user.getConnections());
                    }
                }
                catch ( Exception ex ) {
                	ex.printStackTrace();
                	String message = getResourceString( "adminLabel83" ) + ": " + user.getName();
                    alert( message, ex.getMessage() );
                }
            }
        }

        if ( psd != null ) {
            // The edited PrintServerConf is copied field by field into a new AdtPrintServerDef,
            // which is the type setPrintServerConf receives.
            AdtPrintServerDef apsd = new AdtPrintServerDef();
            apsd.setPrinter( psd.getPrinter() );
            apsd.setPrintCommand( psd.getPrintCommand() );
            apsd.setPrintFilter( psd.getPrintFilter() );
            apsd.setRetry( psd.getRetry() );
            apsd.setReadTimeout( psd.getReadTimeout() );
            apsd.setTemporaryPath( psd.getTemporaryPath() );
            apsd.setConnectionURL( psd.getConnectionURL() );
            apsd.setDebug( psd.getDebug() );
            apsd.setCharacterSet( psd.getCharacterSet() );
            apsd.setLastModified( psd.getLastModified() );
            try {
                admin.setPrintServerConf( apsd );
            }
            catch ( Exception ex ) {
            	String message = getResourceString( "adminLabel84" );
                alert( message, ex.getMessage() );
            }
        }
        if ( defaultPrefsModel != null ) {
            try {
                ArrayList list = AdminUtilities.getListFromHash( defaultPrefsModel );
                // The "-", "-" pair stores the list as the default preferences.
                admin.setPreferences( "-", "-", list );
            }
            catch ( Exception ex ) {
            	 ex.printStackTrace();
            	 String message = getResourceString( "adminLabel87" );
         		 alert( message, ex.getMessage());
            }
        }
        // The cursor saved at the start is restored once every step has run.
        component.setCursor( cursor );
    }
    
	public JWTUser getAppletUser() {
		// This is the same object doUpdate updates in place when the logged-in user is modified.
		return ( admin.appletUser );
	}

    void alert( String title, String mess ) {
    	// A message such as "ERR123 some text" is replaced by the resource string under its first
    	// token, here ERR123. ERR999, a message with no space, or a key with no resource keeps the
    	// raw text, and a null message becomes empty. The final text is shown under the title on a
    	// new line.
    	if ( mess != null && mess.startsWith( "ERR" )) {
	    	String text = null;
	    	int index = mess.indexOf( ' ' );
    		if ( index > -1 ) {
        		String key = mess.substring( 0, index );
        		if ( ! key.equals( "ERR999" ))
        			text = getResourceString( key );
        	}
        	if ( text != null )
        		mess = text;
    	}
    	else if ( mess == null ) 
    		mess = "";
    	alert( title + System.getProperty( "line.separator" ) + mess );
    }

    void alert( String mess ) {
		AdminUtilities.Alert( component, mess );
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
