/*
 * Shows an HTML document in a scrolling JBEditorPane under a navigation toolbar, and adds an
 * editable URL field only when no AppletContext is given. The component listens both to its pane
 * and to itself. "location" changes from the pane rewrite the URL field, and BIND changes fired by
 * setBound show or hide the bind button. When built as floatable, clicking that button calls
 * setBound(false), which fires BIND and removes the button; a later setBound(true) puts it back.
 * main opens the viewer in a frame as a quick test.
 */
package zenvizo.jwt;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import zenvizo.ui.ActionChangedListener;
import zenvizo.ui.JBEditorPane;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
  * ZenviZo basic html viewer.
  */
public class HTMLComponent extends JPanel implements PropertyChangeListener {

	JToolBar tbar;
	JBEditorPane htmlPane = null;
	JTextField location;
	boolean bound = true; // True if this component is bound
	boolean isFloatable = false; // True if a bind/unbind button is offered
	JButton bindBtn = null;

	/**
	 * Public and mutable, and read only when the scroll pane is built, so a change affects only
	 * components created afterwards.
	 */
	public static int htmlMinWidth = 400;
	public static int htmlMinHeight = 150;

	public static String BIND = "bind";
	public static String UNBIND = "unbind";

	/**
	* Constructor 
	* @param url the URL of a new document.
	*/
	public HTMLComponent(URL url) throws IOException {
		this(url, false);
	}

	/**
	* Constructor 
	* @param url the URL of a new document.
	*/
	public HTMLComponent(URL url, boolean isFloatable) throws IOException {
		this(url, isFloatable, null);
	}

   /**
    * Constructor 
	* @param url the URL of a new document.
    * @param cnt an AppletContext for use by the html pane to access
    *      the browser, or null for use in applications.
    */
    public HTMLComponent(URL url, boolean isFloatable, AppletContext cnt) throws IOException {
		super();
		// Components and layout
		setLayout(new BorderLayout());

		htmlPane = new JBEditorPane(url, cnt);
		htmlPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// Lets the pane's "location" changes reach propertyChange, which copies the new URL into
		// the text field.
		htmlPane.addPropertyChangeListener(this);

		JScrollPane scroll = new JScrollPane(htmlPane);
		scroll.setMinimumSize(new Dimension(htmlMinWidth, htmlMinHeight));
		add(scroll, BorderLayout.CENTER);

		// Create toolbar for navigation
		tbar = new JToolBar();
		tbar.setFloatable(false);
		tbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		JButton btn;
		// Each button sits in its own try so that a failure leaves out only that button; for back
		// and next, a null action throws on isEnabled and the button is skipped.
		try {
			btn = createToolbarButton("home", htmlPane.getHomeAction());
			btn.setEnabled(true);
			tbar.add(btn);
		} catch (NullPointerException ex) {}

		try {
			btn = createToolbarButton("back", htmlPane.getBackAction());
			btn.setEnabled(htmlPane.getBackAction().isEnabled());
			tbar.add(btn);
		} catch (NullPointerException ex) {}
		try {
			btn = createToolbarButton("next", htmlPane.getNextAction());
			btn.setEnabled(htmlPane.getNextAction().isEnabled());
			tbar.add(btn);
		} catch (NullPointerException ex) {}

		if (cnt == null) {
			// We don't need these for applets - they need to use their browser
			// controls
			tbar.addSeparator();
			JPanel p = new JPanel();
			p.setLayout(new JBGridLayout(1, 2, 0, 5));
			p.setAlignmentY(0.5f);
			p.add(UIFactory.CreateLabel("URL :"));
			location = UIFactory.CreateTextField(url.toString());
			location.setPreferredSize(new Dimension(250, 20));
			location.addActionListener(new ActionListener() {
  					public void actionPerformed(ActionEvent e) {
					    try {
  						    String urlString = ((JTextField)e.getSource()).getText();
							// A name that resolves as a system class-path resource loads from
							// there; only otherwise is the text parsed as a URL.
							ClassLoader cl = getClass().getClassLoader();
							URL u = cl.getSystemResource(urlString);
							if(u == null) {
								u = new URL(urlString);
							}
  		 				    htmlPane.setURL(u);
					    } 
					    catch (UnknownHostException ex) {
						    UIFactory.WarningBox(HTMLComponent.this, 
									getResourceString("warning"),
									ex.getMessage()+
									getResourceString("htmlCompWarn1"));
					    } catch (MalformedURLException ex) {
						    UIFactory.WarningBox(HTMLComponent.this,
									getResourceString("warning"),
									getResourceString("htmlCompWarn2")+"\n"+
									ex.getMessage());
					    } catch (IOException ex) {
							UIFactory.WarningBox(HTMLComponent.this,
									getResourceString("warning"),
									getResourceString("htmlCompWarn3")+"\n"+
									ex.getMessage());
									} catch (Exception ex) {
							UIFactory.WarningBox(HTMLComponent.this,
									getResourceString("warning"),
									getResourceString("htmlCompWarn4")+"\n"+
									ex.getMessage());
					    }			
				    } 
			   });
			p.add(location);
			tbar.add(p);
		}
		tbar.add(Box.createHorizontalGlue());
		
		this.isFloatable = isFloatable;
		if(isFloatable) {
			try {
				AbstractAction a = new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// Only the command BIND gives setBound(true); any other command, UNBIND
						// included, gives setBound(false).
						setBound(e.getActionCommand().equals(BIND));
					}
				};
				bindBtn = createToolbarButton("Unbind", a);
				// Must follow createToolbarButton, which sets the command to its key "Unbind"; the
				// action compares against the lowercase constants.
				bindBtn.setActionCommand(UNBIND);
				tbar.add(bindBtn);
				// Listening to itself lets setBound's BIND events reach propertyChange, which
				// hides or restores bindBtn.
				addPropertyChangeListener(this);
			}
			catch (NullPointerException ex) {
				// if anything is wrong, just don't put in a binding button
			}
			catch (Exception ex) {
				// if anything is wrong, just don't put in a binding button
			}
		}
		add(tbar, BorderLayout.NORTH);
	}

	String getResourceString(String name) {
		return UIConstant.JWTResLoader.getResourceString(name);
	}

  /**
   * Set a bound state for this component and fire a BIND property change.
   */
	public void setBound(boolean b) {
		// Component.firePropertyChange with booleans fires nothing when old and new are equal, so
		// repeating the current value notifies no one.
		boolean old = bound;
		bound = b;
		firePropertyChange(BIND, old, bound);
	}

	public boolean isBound() {
		return bound;
	}

	public void propertyChange(PropertyChangeEvent e) {
		String cmd = e.getPropertyName();
		// The location field exists only without an applet context.
		if(cmd.equals("location") && location != null){
			location.setText(((URL)e.getNewValue()).toString());
		}
		else if(cmd.equals(BIND) && isFloatable) {
			try {
				// On true, the scan below keeps bindBtn from being added twice if it is already in
				// the toolbar.
				if((Boolean)e.getNewValue()) {
					bindBtn.setText("Unbind");
					bindBtn.setActionCommand(UNBIND);
					// is button already in toolbar?  If not, add it
					Component[] comp = tbar.getComponents();
					boolean found = false;
					for(int i = 0; !found && i < comp.length; ++i) {
						if(comp[i] == bindBtn) {
							found = true;
						}
					}
					if(!found) {
						tbar.add(bindBtn);
					}
				}
				else {
					// Once removed, the button returns only through a later setBound(true), since
					// its own command always yields false.
					tbar.remove(bindBtn);
				}
			}
			catch(Exception ex) {
			}
		}
	}

	public JBEditorPane getHTMLPane() {
		return htmlPane;
	}

	/**
	 * Builds a zero-margin button for an action. The icon key is key+"24Icon" (for example "back"
	 * gives "back24Icon"), with a text button when no icon is found; the tooltip comes from
	 * key+"Tip", and the action command is key.
	 */
	protected JButton createToolbarButton(String key, Action a) {
		ImageIcon icon = null;
		try {
			icon = UIConstant.JWTResLoader.getImageIcon(key+"24"+"Icon");
		}
		catch (NullPointerException ex) {
			icon = null;
		}
		JButton btn;
		if(icon != null) {
			btn = new JButton(icon);
		}
		else {
			btn = UIFactory.CreateButton(key);
		}
		btn.setMargin(new Insets(0,0,0,0));
		// Clicking the button does not pull focus away from the pane or the URL field.
		btn.setRequestFocusEnabled(false);
		btn.setActionCommand(key);
		try {
			// With a null action the exception is swallowed and the button is left with no
			// listener.
			a.addPropertyChangeListener(new ActionChangedListener(btn));	
			btn.addActionListener(a);
		}
		catch(NullPointerException ex) {
		}
		
		try {
			btn.setToolTipText(getResourceString(key+"Tip"));
		}
		catch (NullPointerException ex) {}

		return btn;
	}

  /**
    * Run a small app to test HTMLComponent
    */
    public static void main(String[] args) {
		try {
			String vers = System.getProperty("java.version");
			// Plain string comparison: "1.2.2" sorts before "1.3" and exits, while "1.3.1" passes.
			if(vers.compareTo("1.3") < 0) {
				System.err.println("!!!WARNING: This program needs " +
				"to be run with a 1.3 or higher version " +
				"Virtual Machine !!!");
 				System.exit(1);
			}
			UIFactory.SetDefaultLookAndFeel();
			URL url = new URL("http://www.homepage.example/");
			HTMLComponent html = new HTMLComponent(url);
			JFrame frame = new JFrame();
			frame.setTitle("HTMLComponent");
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.getContentPane().add(html);
    
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// The frame takes 7/8 of each screen dimension and is centred; on a 1920-pixel-wide
			// screen w is 7*240 = 1680 and x is (1920-1680)/2 = 120.
			int w = 7 * (screenSize.width / 8);
			int h = 7 * (screenSize.height / 8);
			// pack lays out the components first; setSize then replaces the packed size.
			frame.pack();
			frame.setSize(w, h);
			frame.setLocation((screenSize.width - w) / 2,
							(screenSize.height - h) / 2);      
			frame.setVisible(true);
		} catch(Exception t) {
			System.err.println("Uncaught exception:" + t);
			t.printStackTrace();
		}
    }
}
