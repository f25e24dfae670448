package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import zenvizo.jwt.administration.AdminUtilities;
import zenvizo.jwt.administration.Administration;
import zenvizo.jwt.administration.LoginPanel;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * The JWT entry point. Creates the applet's panels depending on a connection mode:<br>
 * <ul>
 * <li>J2EE mode: directly shows the JWT panel,<br>
 * <li>ADMIN (default) mode: shows a log on panel for the admin server and, once logged on,
 * switches to the JWT panel built from the {@link JWTUser JWTUser} preferences,<br>
 * <li>DIRECT mode: bypassing the administration server (may be used to open the applet in direct mode
 * through a connectionMode parameter or a "noAdmin" parameter set to true).
 *</ul>
 * <p>Various applet parameters can be passed either from the html page or
 * from the {@link JWTUser#getDefaultUserPref() JWTUser default preferences}:<br>
 * <ol>
 * 	<li> <code>noAdmin, connectionMode</code> (hidden): bypass the administration server.
 * 	<li> <code>autoLogin, appletUser, appletUserPwd</code> (optional): automatically log in the given user, password pair
 * 	<li> <code>autoConnect, connectionName</code> (optional): automatically connect to the given connection name
 * 		after login.
 * 	<li> <code>url, usr, pwd</code> (preferred method: pass connectionName): connection URL, user and password
 * 		(only used when no user preferences are available)
 * 	<li> <code>device, screen, srv </code> (optional): specify device, screen and service (only used when
 * 		no user preferences are available)
 *  <li> <code>extra</code> (optional): extra context passed to the terminal panel.<br>
 *  <code>licServer, as400</code> (optional): license server and AS400 flag.
 *  <li> <code>debug</code> (optional): write a debug file in the local directory (jwt.tr#1023 by default, can be specified with
 *  <code>dbgFile</code>).
 *  <li> <code>connectionName</code> (optional): name of the connection as defined in the {@link JWTUser#getDefaultUserPref() JWTUser default preferences}.
 *  <li> <code>appletBgColor</code> (optional): "#" followed by the hex color value (#ffffff for white).
 *  <li> <code>useInitButton</code> (optional): whether to use an init button to start the terminal.
 *  Default is false. If set to true, pressing the button opens the terminal in a separate window.
 * </ol>
 */
public class TerminalApplet extends JApplet implements PropertyChangeListener, ActionListener
{
/**
 * J2EE Connection mode.
 */
	public static final int J2EE = 0;
/**
 * ADMIN Connection mode (default): log to a zenvizo
 * administration server.
 * @see LoginPanel
 */
	public static final int ADMIN = 1;
/**
 * DIRECT Connection mode: do not use the admin server to connect
 * to the enterprise server.
 */
	public static final int DIRECT = 2;

	JFrame   termFrame;
	Color    bgColor;
	JWTUser  appletUser;
	Administration administration;

	static final String attach = UIConstant.JWTResLoader.getResourceString("appletAttach");
	static final String detach = UIConstant.JWTResLoader.getResourceString("appletDetach");

	int      connectionMode;
	boolean  secondCall; // tracks repeated init() calls
	boolean  autoConnect;
	boolean  autoLogin;
	boolean  useInitButton;
	boolean  isBound;
	String   appUser = null;
	String   appUserPwd = null;
	String   connectionName;

	TerminalAppletPanel termPanel;
	JScrollPane  termScroller;
	LoginPanel   loginPanel;
	JPanel       initPanel;
	JComponent   currentComp;

	JButton bindButton;
	JButton initButton;
/**
 * This is called by the Java applet container. Calls {@link #openJwt() openJwt()} if
 * {@link #useInitButton useInitButton} is false. Otherwise, shows the Zenvizo Web Terminal
 * start button that will in turn call {@link #openJwt() openJwt()}.
 */
	public @Override void init()
	{
		UIFactory.setLnF(this, "Metal");
		connectionMode  = ADMIN;

		String str = getParameter("noAdmin");
		if (str != null && (new Boolean(str)).booleanValue()) {
			connectionMode = DIRECT;
		}

		// This is read after noAdmin, so connectionMode wins when both are given. An unrecognised
		// value keeps the mode already chosen, which is ADMIN, or DIRECT if noAdmin was set.
		str = getParameter("connectionMode");
		if (str != null) {
			if (str.equals("0") || str.equalsIgnoreCase("J2EE")) {
				connectionMode = J2EE;
			}
			else if (str.equals("1") || str.equalsIgnoreCase("ADMIN")) {
				connectionMode = ADMIN;
			}
			else if (str.equals("2") || str.equalsIgnoreCase("DIRECT")) {
				connectionMode = DIRECT;
			}
		}

		// These are reset on every init() and only read in ADMIN mode. In other modes they stay
		// false or null.
		autoLogin = false;
		autoConnect = false;
		connectionName = null;
		if (connectionMode == ADMIN) {
			str = getParameter("autoLogin");
			if (str != null) {
				autoLogin = (new Boolean(str)).booleanValue();
			}
			if (autoLogin) {
				appUser = getParameter("appletUser");
				appUserPwd = getParameter("appletUserPwd");
				// Auto login needs both credentials. If either one is missing, the login panel is
				// shown instead.
				if (appUser == null || appUserPwd == null) {
					autoLogin = false;
				}
			}
			str = getParameter("autoConnect");
			if (str != null) {
				autoConnect = (new Boolean(str)).booleanValue();
			}
			if (autoConnect) {
				connectionName = getParameter("connectionName");
				// An empty connectionName counts as absent, the same as leaving the parameter out.
				if (connectionName != null && connectionName.equals(""))
					connectionName = null;
			}
		}

		useInitButton = false;
		str = getParameter("useInitButton");
		if (str != null) {
			useInitButton = new Boolean(str).booleanValue();
		}

		isBound = true;
		str = getParameter("isBound");
		if (str != null) {
			isBound = new Boolean(str);
		}

		bgColor = UIConstant.zenvizoLiteGreen;
		str = getParameter("appletBgColor");
		if (str != null) {
			// The leading "#" is optional, so "#ffffff" and "ffffff" both parse to 0xFFFFFF
			// (white). An unparsable value keeps the default green.
			if (str.startsWith("#"))
				str = str.substring(1);
			try {
				bgColor = new Color(Integer.parseInt(str, 16));
			}
			catch(Exception nfe) {
			}
		}

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBackground(bgColor);
		setContentPane(contentPane);

		// dispose of a frame left over from a previous init()
		if (secondCall && termFrame != null)
			termFrame.dispose();

		// Dropping every reference makes setCurrentComponent() build a fresh frame and scroller
		// for this init() call.
		termPanel     = null;
		termScroller  = null;
		loginPanel    = null;
		initPanel     = null;
		currentComp   = null;
		bindButton    = null;
		termFrame     = null;
		if (useInitButton) {
			// The init button always opens the terminal detached, whatever isBound says. Only the
			// init panel stays in the applet.
			isBound = false;
			initPanel = createInitPanel();
			setCurrentComponent(initPanel);
		}
		else {
			openJwt();
		}

		if (!secondCall) secondCall = true;
		validate();
		repaint();
	}
/**
 * Setup the JWT UI depending on the <code>connectionMode</code>. Shows either the admin
 * log on panel or the terminal panel.
 */
	void openJwt()
	{
		Cursor curs = getCursor();
		setCursor( new Cursor(Cursor.WAIT_CURSOR));

		if (!useInitButton) {
			getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		}

		if (connectionMode == ADMIN) {
			// show the "log on" panel
			loginPanel = new LoginPanel(UIConstant.JWTResLoader.getResourceString("loginTitle"), bgColor, this);
			loginPanel.addPropertyChangeListener(this);

			boolean logged = false;
			if (autoLogin) {
				logged = loginPanel.login(0, appUser, appUserPwd); // admin mode only
				if (logged) {
					appletUser = loginPanel.getAppletUser();
					administration = loginPanel.getAdministration();
				}
			}

			// If auto login fails, the login panel is shown. A later successful login reaches
			// performLogin() through the "logged" property change.
			if (autoLogin && logged) {
				// directly show the jwt panel
				termPanel   = createTermPanel();
				currentComp = termPanel;
			}
			else {
				currentComp = loginPanel;
			}
		}
		else {
			termPanel = createTermPanel();
			currentComp = termPanel;
		}

		setCurrentComponent(currentComp);
		// bindButton exists only when there is no init button. When the applet starts unbound, the
		// button has to offer "attach" instead of the default "detach".
		if (!isBound && !useInitButton) {
			bindButton.setText(attach);
			bindButton.setActionCommand("bind");
			bindButton.repaint();
		}
		setCursor(curs);
	}
/**
 * Switches the currently displayed component.
 */
	void setCurrentComponent(JComponent comp)
	{
		if (comp == null) return;

		// A previous component was either wrapped in termScroller or added directly, as the init
		// panel is. Whichever one is in the content pane is removed.
		if (termScroller != null)
		    getContentPane().remove(termScroller);
		else
			getContentPane().remove(comp);

		// When detached, every component except the init panel goes into the floating frame.
		if (!isBound && !comp.equals(initPanel)) {
			if (termFrame == null)
				termFrame = createTermFrame();
			// The frame is hidden while its content is swapped, then packed so it fits the new
			// component.
			termFrame.setVisible(false);
			termFrame.getContentPane().removeAll();
			termFrame.getContentPane().add(comp, BorderLayout.CENTER);
			currentComp = comp;

			if (currentComp.equals(loginPanel))
				termFrame.getRootPane().setDefaultButton(loginPanel.getLoginBtn());
			termFrame.pack();
			termFrame.setVisible(true);
			getContentPane().validate();
			getContentPane().repaint();
		}
		else {
			if (termFrame != null) {
				if (termFrame.isVisible())
					termFrame.setVisible(false);
				termFrame.getContentPane().removeAll();
			}

			currentComp = comp;

			if (comp.equals(initPanel)) {
				termScroller = null;
				getContentPane().add(comp, BorderLayout.CENTER);
				getRootPane().setDefaultButton(initButton);
			}
			else {
				// Each attached component gets a new scroll pane, which takes the component out of
				// any previous parent.
				termScroller = new JScrollPane(comp);
				getContentPane().add(termScroller, BorderLayout.CENTER);

				if (currentComp.equals(loginPanel))
					getRootPane().setDefaultButton(loginPanel.getLoginBtn());
			}
			getContentPane().validate();
			getContentPane().repaint();
		}
	}
/**
 * Clear off the user session on the admin server / terminal server.
 */
	public @Override void stop()
	{
		// Failures while ending the admin session are ignored so the terminal panel is still shut
		// down.
		if (administration != null) {
			try { administration.end(); }
			catch(Exception ex) {
			}
		}

		getContentPane().removeAll();
		if (termPanel != null) {
			termPanel.exit();
			termPanel = null;
		}
	}
/**
 * Releases the floating frame of a detached terminal.
 */
	public @Override void destroy()
	{
		if (termFrame != null)
			termFrame.dispose();
	}
/**
 * Show the Zenvizo Web Terminal Start button.
 */
	JPanel createInitPanel()
	{
		JPanel btnPane = new JPanel();
		btnPane.setLayout(new BorderLayout());
		btnPane.setOpaque(false);

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));
		p1.setOpaque(false);

		String str = getParameter("initButtonLabel");
		if (str == null) str = UIConstant.JWTResLoader.getResourceString("initButton");
		// This is the last resort, used when neither the initButtonLabel parameter nor the
		// resource string is available.
		if (str == null) str = "Open Zenvizo Web Terminal";
		initButton = UIFactory.CreateButton(str);
		initButton.setAlignmentX(0.5f);
		initButton.setAlignmentY(0.5f);
		initButton.setActionCommand("init");
		initButton.addActionListener(this);
		p1.add(initButton);

		btnPane.add(p1, BorderLayout.CENTER);
		return btnPane;
	}
/**
 * Show the Attach / Detach button.
 */
	JPanel createButtonPanel()
	{
		JPanel btnPane = new JPanel();
		btnPane.setLayout(new BorderLayout());
		btnPane.setOpaque(false);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p1.setOpaque(false);

		bindButton = UIFactory.CreateButton(detach);
		// The panel starts attached, so the first press detaches. The command is toggled between
		// "ubind" and "bind" by bindTerm() and ubindTerm().
		bindButton.setActionCommand("ubind");
		bindButton.addActionListener(this);
		p1.add(bindButton);

		btnPane.add(p1, BorderLayout.CENTER);
		return btnPane;
	}
/**
 * Create the whole WEB Terminal user interface. The connection parameters come from the
 * logged user's preferences or, failing that, from the applet parameters.
 * <br>
 * In admin ( = default) mode, the protocol selected in the LoginPanel is used.
 */
	TerminalAppletPanel createTermPanel()
	{
		String dbgFile = null;
		String as400   = null;
		String dbg     = null;
		boolean debug  = false;
		String extra = getParameter("extra");
		as400 = getParameter("as400");

		dbg = getParameter("debug");
		dbgFile = getParameter("dbgFile");

		PrefsModel model = new PrefsModel();
		Properties prop = null;
		// Connection settings are looked up in order: the user's default preferences, then the
		// admin server's "-", "-" preferences, then the html parameters.
		if (appletUser != null) {
			// user login: get user param
			prop = AdminUtilities.getHashFromList(appletUser.getDefaultUserPref());

			// fall back to the admin server's default preferences
			if (prop == null) {
				try {
					prop = AdminUtilities.getHashFromList(administration.getPreferences("-", "-"));
				}
				catch(Exception ex) {
				}
			}
		}
		if (prop != null) {
			model.setProperties(prop);
		}
		else {
			// get html param
			try { model.setProperty("connectionURL",getParameter("url")); } catch(Exception ex) {}
			try { model.setProperty("deviceName",getParameter("device")); } catch(Exception ex) {}
			try { model.setProperty("screenType",getParameter("screen")); } catch(Exception ex) {}
			try { model.setProperty("userName",getParameter("usr")); } catch(Exception ex) {}
			try { model.setProperty("password",getParameter("pwd")); } catch(Exception ex) {}
			try { model.setProperty("service",getParameter("srv")); } catch(Exception ex) {}

			try { model.setProperty("licenseServer",(String)getParameter("licserver")); } catch(Exception ex) {}

			try { model.setProperty("jbfont",getParameter("jbfont")); } catch(Exception ex) {}
			try { model.setProperty("jbfontsize",getParameter("jbfontsize")); } catch(Exception ex) {}
			try { model.setProperty("jbfontstyle",getParameter("jbfontstyle")); } catch(Exception ex) {}
			try { model.setProperty("bgcolor",getParameter("bgcolor")); } catch(Exception ex) {}
			try { model.setProperty("fgcolor",getParameter("fgcolor")); } catch(Exception ex) {}
			// Any value of the as400 parameter, even "false", sets the property to "true".
			if (as400 != null)
				try { model.setProperty("as400","true"); } catch(Exception ex) {}
		}

		if (dbg != null) {
			debug = (new Boolean(dbg)).booleanValue();
		}
		if (debug) {
			// dbgFile takes the form "name#level". For example, "trace.log#15" becomes
			// "file:trace.log#15", and "trace.log" becomes "file:trace.log#1023". A level that
			// does not parse keeps 1023.
			if (dbgFile == null)
				dbgFile = "jwt.tr#1023";

			String[] str = UIFactory.tokenize(dbgFile, "#");
			int level = 1023;
			if (str.length >= 2) {
				try {
					level = Integer.parseInt(str[1]);
				}
				catch(NumberFormatException nfe) {
				}
			}

			StringBuffer s = new StringBuffer("");
			// The "file:" prefix is added only when it is not already present.
			if (!str[0].startsWith("file:"))
				s.append("file:");
			s.append(str[0] + "#" + level);
			try { model.setProperty("debug",s.toString()); } catch(Exception ex) {}
		}

		TerminalAppletPanel tPanel;
		// In ADMIN mode, loginPanel was created in openJwt() before this point, so its protocol is
		// available.
		if (connectionMode == ADMIN) {
			tPanel = new TerminalAppletPanel(model, loginPanel.getAccessUrl(), this, debug);
		}
		else {
			tPanel = new TerminalAppletPanel(model, this, debug);
		}

		tPanel.setHTMLContext(extra);
		tPanel.addLnFListener(this);
		return tPanel;
	}
/**
 * Called once the user is logged on the admin server: fetches the user session and
 * shows the terminal panel.
 */
	void performLogin()
	{
		try {
			appletUser      = loginPanel.getAppletUser(); // this is a first level login.
			administration  = loginPanel.getAdministration();
			termPanel   = createTermPanel();
			currentComp = termPanel;
			setCurrentComponent( termPanel);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			AdminUtilities.Alert(this, ex.getMessage());
		}
	}
/**
 * ActionListener interface implementation.
 */
	public @Override void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// These strings must match the action commands set on bindButton and initButton.
		if (cmd.equals("ubind")) {
			ubindTerm();
		}
		else if (cmd.equals("bind")) {
			bindTerm();
		}
		else if (cmd.equals("init")) {
			isBound = false;
			openJwt();
			// The init button stays disabled until the frame is closed without a terminal showing.
			initButton.setEnabled(false);
		}
	}
/**
 * PropertyChangeListener interface implementation.
 */
	public @Override void propertyChange(final PropertyChangeEvent e)
	{
		String propName = e.getPropertyName();
		if (propName.equals("logged")) {
			// Only a true "logged" value switches to the terminal panel.
			if (((Boolean)e.getNewValue()).booleanValue())
				performLogin();
		}
	}
/**
 *  Attach the session to the applet canvas.
 */
	void bindTerm()
	{
		// bindButton is null when the init button is used, so attaching is not possible in that
		// mode.
		if (useInitButton) return;
		isBound = true;
		setCurrentComponent(currentComp);
		bindButton.setText(detach);
		bindButton.setActionCommand("ubind");
		bindButton.repaint();
	}
/**
 *  Detach the session from the applet canvas.
 */
	void ubindTerm()
	{
		// bindButton is null when the init button is used, so detaching is not possible in that
		// mode.
		if (useInitButton) return;
		isBound = false;
		setCurrentComponent(currentComp);
		bindButton.setText(attach);
		bindButton.setActionCommand("bind");
		bindButton.repaint();
	}
/**
 * Create the floating window (detached JWT panel).
 * @see #bindTerm()
 * @see #ubindTerm()
 */
	JFrame createTermFrame()
	{
		JFrame jf = new JFrame("Zenvizo Web Terminal");
		jf.setLocation(180, 180);
		JPanel pane = new JPanel(new BorderLayout());
		jf.setContentPane(pane);

		// closing is handled by the window listener below
		jf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jf.addWindowListener( new WindowAdapter() {
				public @Override void windowClosing(WindowEvent e)
				{
					if (useInitButton) {
						// When the terminal is showing, closing the frame logs off. When the login
						// panel is showing, closing hides the frame and re-enables the init
						// button.
						if (((JFrame)e.getSource()).getContentPane().getComponent(0).equals(termPanel))
							termPanel.jwtLogoff();
						else  {
							((JFrame)e.getSource()).setVisible(false);
							initButton.setEnabled(true);
						}
					}
					else
						bindTerm();
				}
			}
		);
		return jf;
	}
}
