/*
 * Runs the administration tool as an applet. init builds a content pane tinted by the optional
 * appletBgColor parameter and shows a LoginPanel. When that panel's "logged" property turns true,
 * performLogin swaps the panel for a scrollable AdminPanel driven by an AdministrationUI. stop
 * ends the Administration session and empties the pane, and start runs init again only when the
 * pane is empty, so a restart brings the log on panel back.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class AdministrationApplet extends JApplet implements PropertyChangeListener {
    Administration administration;
    LoginPanel loginPanel;
    
    public void init() { 
    	UIFactory.setLnF( this, "Metal" );
        JPanel contentPane = new JPanel();
        contentPane.setLayout( new BorderLayout());
       	// seeking the applet bg color
    	Color bgColor = UIConstant.zenvizoLiteGreen; 
    	// The parameter is read as hex RGB with an optional leading #, so "#336699" and "336699"
    	// both give red 0x33, green 0x66 and blue 0x99. Any parse failure is printed and the
    	// default green is kept.
    	String colorText = getParameter( "appletBgColor" ); 
    	if ( colorText != null ) {
    		try {
    			if ( colorText.startsWith( "#" )) 
    				colorText = colorText.substring( 1 ); 
    			bgColor = new Color( Integer.parseInt( colorText, 16 )); 
    		}
	   		catch (Exception ex ) {
    			ex.printStackTrace();    				
	   		}		
    	}
        contentPane.setBackground( bgColor );
        setContentPane( contentPane );
        loginPanel = new LoginPanel( UIConstant.JWTResLoader.getResourceString( "adminTitle0" ),bgColor, this );
        loginPanel.addPropertyChangeListener(this);
        getContentPane().add( loginPanel, BorderLayout.CENTER );
        // Making the login button the root pane's default button lets Enter trigger it from any
        // field of the login panel.
        getRootPane().setDefaultButton( loginPanel.getLoginBtn() );
       	validate();
       	repaint();
    }
    
    public void stop() {
        if ( administration != null ) {
            try {
                // Errors while ending the session are swallowed so the pane is still cleared
                // afterwards.
                administration.end();
            }
            catch ( Exception ex ) {}
        }
        getContentPane().removeAll();
    }

    /** After a stop, which ended the session and emptied the applet, the log on panel comes back. */
    public void start() {
        // The first start after init finds the login panel in place and does nothing.
        if ( getContentPane().getComponentCount() == 0 )
            init();
    }
   
    void performLogin() {
    	JScrollPane scroller = null;
    	try {
    		// scroller stays null when fetching the administration or building the panel throws,
    		// so the login panel stays on screen after the alert.
    		administration = loginPanel.getAdministration();
            AdministrationUI adminUI = new AdministrationUI( administration, this );
            scroller = new JScrollPane( new AdminPanel( adminUI, this, false ));
    	}
        catch (Exception ex ) {
        	ex.printStackTrace();    				
            AdminUtilities.Alert( this, ex.getMessage());
        }
        if ( scroller != null ) {
            getContentPane().removeAll();
            getContentPane().add( scroller, BorderLayout.CENTER );
            validate();
            repaint();
        }
    }
    /** Listens on the LoginPanel. When the property "logged"  
 * fired by the LoginPanel instance becomes TRUE, the login is performed.
 * 
 * @param e the event fired by the child panel.
 */
	public void propertyChange( PropertyChangeEvent e ) {
		String propName = e.getPropertyName();
		// Only a change to true triggers the login; setting "logged" to false is ignored.
		if ( propName.equals( "logged" ) && (Boolean) e.getNewValue()) {
			performLogin();
		}
	}
}
