/*
 * Each test drives the applets against a server of its own that setUp starts, and checks what
 * reached the server through Administration and Authentication sessions opened on the same url.
 * Actions that may open a modal dialog go through run, open and start: these post the action to
 * the event thread without waiting for it, then poll until it ends or a new modal dialog shows, so
 * the test thread is never stuck behind a modal loop. Applets come from launch, which adds
 * accessUrls and records each launcher for tearDown. tearDown disposes any showing dialog, then
 * stops and destroys the applets, then stops the server.
 */
package zenvizo.jwt.administration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zenvizo.jwt.TestSupport.all;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvizo.jwt.TerminalAppletPanel;
import zenvizo.jwt.TestSupport;
import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTCredentialMap;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.standin.AppletLauncher;
import zenvizo.standin.StandInServer;
import zenvizo.ui.util.UIConstant;

/**
 * The administration jobs: AdministrationApplet and TerminalApplet launched as a browser loads them
 * from the stand-in server (accessUrls=acp://localhost:port), driven through their panels and dialogs.
 */
public class AdministrationTest {
	private StandInServer server;
	private String url;
	/**
	 * Every applet that launch starts, so tearDown can stop, destroy and dispose each one.
	 */
	private final List<AppletLauncher> launched = new ArrayList<AppletLauncher>();

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		url = "acp://localhost:" + server.getPort();
	}

	@After
	public void tearDown() throws Exception {
		// Dialogs go first: disposing a modal dialog ends its nested loop, so an action a failed
		// test left waiting on one returns before the applets are shut down.
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				close(w);
		// Stop, then destroy, then dispose the frame, in the applet life cycle's order and in a
		// single event-thread call.
		onEdt(() -> {
			for (AppletLauncher l : launched) {
				l.applet.stop();
				l.applet.destroy();
				l.frame.dispose();
			}
			return null;
		});
		server.stop();
	}

	@Test
	public void logIn() throws Exception {
		// AppletLauncher is called directly, without launch, so no accessUrls is passed; onEdt
		// rethrows the RuntimeException unwrapped, which lets the exact message be compared, while
		// the AssertionError from fail is an Error and escapes the catch.
		try {
			onEdt(() -> AppletLauncher.launch("zenvizo.jwt.administration.AdministrationApplet", "http://localhost/"));
			fail("started without accessUrls");
		} catch (RuntimeException ex) {
			assertEquals("Missing parameter : accessUrls", ex.getMessage());
		}
		AppletLauncher l = launch("zenvizo.jwt.administration.AdministrationApplet");
		LoginPanel lp = ((AdministrationApplet) l.applet).loginPanel;
		// Login stays disabled unless both name and password are typed.
		assertFalse(enabledAfter(lp, "admin", ""));
		assertFalse(enabledAfter(lp, "", "secret"));
		assertTrue(enabledAfter(lp, "admin", "secret"));
		// run fails on any modal dialog, so a wrong password is expected to be refused quietly,
		// with the login panel still showing.
		login(l, "admin", "wrong", "");
		assertNull("a wrong password is refused", find(l.applet, AdminPanel.class, null));
		assertTrue(onEdt(lp::isShowing));
		AdminPanel p = adminLogin(l);
		// Exactly one AdminPanel, even though a failed attempt came before the successful login.
		assertEquals(1, all(l.applet, AdminPanel.class).size());
		assertEquals(4, find(p, JTabbedPane.class, null).getTabCount());
		assertEquals("[admin]", names(p.uJList).toString());
		// the browser leaves the page and comes back: the applet logs on again
		onEdt(() -> {
			l.applet.stop();
			l.applet.start();
		});
		// The method reference evaluates find at once, so a missing login panel fails with a
		// NullPointerException instead of a false result.
		assertTrue(onEdt(find(l.applet, LoginPanel.class, null)::isShowing));
		// The host-and-port constructor reaches the same server as the url form, and the
		// administrator's password still works after the restart.
		assertNotNull(new Authentication("localhost", server.getPort()).login("admin", "secret"));
	}

	@Test
	public void usersAddDuplicateEditRemoveCommit() throws Exception {
		// bob and eve are stored on the server before the applet logs in, so the panel loads them
		// with the admin user.
		Administration a = admin();
		a.createUser(new JWTUser("bob", "pw", 0));
		a.createUser(new JWTUser("eve", "pw", 0));
		AdminPanel p = adminLogin(launch("zenvizo.jwt.administration.AdministrationApplet"));
		// add: OK only for a name and two equal passwords
		JWTUserDlog d = (JWTUserDlog) open(() -> button(p, "createUser").doClick());
		JButton ok = okButton(d);
		assertFalse(onEdt(ok::isEnabled));
		onEdt(() -> d.nameFld.setText("carol"));
		onEdt(() -> d.pwdFld1.setText("x"));
		assertFalse(onEdt(ok::isEnabled));
		onEdt(() -> d.pwdFld2.setText("y"));
		assertFalse(onEdt(ok::isEnabled));
		onEdt(() -> d.pwdFld2.setText("x"));
		assertTrue(onEdt(ok::isEnabled));
		onEdt(() -> d.nameFld.setText(""));
		assertFalse(onEdt(ok::isEnabled));
		onEdt(() -> d.nameFld.setText("carol"));
		// Clicking OK closes the dialog and lets the create click return; run then checks that no
		// further dialog appeared. The panel changes nothing on the server until the commit below.
		run(ok::doClick);
		// duplicate carol as dave
		select(p.uJList, "carol");
		JWTUserDlog dup = (JWTUserDlog) open(() -> button(p, "duplicateUser").doClick());
		onEdt(() -> dup.nameFld.setText("dave"));
		run(okButton(dup)::doClick);
		// edit bob: the name is fixed, the privilege becomes advanced
		select(p.uJList, "bob");
		JWTUserDlog ed = (JWTUserDlog) open(() -> button(p, "editUser").doClick());
		assertFalse(onEdt(ed.nameFld::isEnabled));
		// Index 1 of the privilege combo is expected to store privilege 1 for bob once committed.
		onEdt(() -> find(ed, JComboBox.class, null).setSelectedIndex(1));
		run(okButton(ed)::doClick);
		// remove eve; the logged administrator cannot be removed
		select(p.uJList, "admin");
		// The logged-in administrator's own entry cannot be deleted, so the button is disabled
		// while it is selected.
		assertFalse(onEdt(button(p, "deleteUser")::isEnabled));
		select(p.uJList, "eve");
		run(button(p, "deleteUser")::doClick);
		assertEquals("[admin, bob, carol, dave]", names(p.uJList).toString());
		run(button(p, "commit")::doClick);

		assertEquals(1, user(a, "bob").getPrivilege());
		assertNull(user(a, "eve"));
		// dave was duplicated from carol and only renamed, so he inherits carol's password x.
		assertNotNull(new Authentication(url).login("dave", "x"));
		AdminPanel p2 = adminLogin(launch("zenvizo.jwt.administration.AdministrationApplet"));
		// The TreeSet sorts the keys, so the string does not depend on the map's order.
		assertEquals("[admin, bob, carol, dave]", new TreeSet<Object>(p2.workUserMap.keySet()).toString());
		// dave removed and added again with another password before the commit
		select(p2.uJList, "dave");
		run(button(p2, "deleteUser")::doClick);
		JWTUserDlog again = (JWTUserDlog) open(() -> button(p2, "createUser").doClick());
		onEdt(() -> {
			again.nameFld.setText("dave");
			again.pwdFld1.setText("y");
			again.pwdFld2.setText("y");
		});
		run(okButton(again)::doClick);
		run(button(p2, "commit")::doClick);
		assertNotNull(new Authentication(url).login("dave", "y"));
	}

	@Test
	public void connectionsAddDuplicateRemoveCommit() throws Exception {
		Administration a = admin();
		a.createUser(new JWTUser("bob", "pw", 0));
		a.createConnection(new JWTConnection("OLD"));
		AdminPanel p = adminLogin(launch("zenvizo.jwt.administration.AdministrationApplet"));
		// The new connection dialog's OK stays disabled until the model holds the required
		// properties.
		JWTConnectionDlog d = (JWTConnectionDlog) open(() -> button(p, "createConn").doClick());
		JButton ok = okButton(d);
		assertFalse(onEdt(ok::isEnabled));
		// what the connection tab's fields write into the dialog's model
		onEdt(() -> {
			d.model.setProperty("jndiName", "HOST1");
			d.model.setProperty("conntype", "tn3270");
			d.model.setProperty("serverName", "localhost");
			d.model.setProperty("portNumber", "2323");
			d.model.setProperty("deviceName", "LU01");
			d.model.setProperty("screenType", "IBM-3278-3");
		});
		assertTrue(onEdt(ok::isEnabled));
		// a key binding: F1 sends abc
		JWTConnectionDlog.KeyBindingDlog k = (JWTConnectionDlog.KeyBindingDlog) open(() -> button(d, "addKeyBinding").doClick());
		onEdt(() -> {
			k.combo.setSelectedIndex(1);
			k.boundValueFld.setText("abc");
		});
		run(okButton(k)::doClick);
		JWTConnectionDlog.KeyBindingDlog tab = (JWTConnectionDlog.KeyBindingDlog) open(() -> button(d, "addKeyBinding").doClick());
		onEdt(() -> {
			tab.combo.setSelectedItem("<TAB>");
			tab.boundValueFld.setText("t");
		});
		run(okButton(tab)::doClick);
		// a credential map: bob gets the device LU02
		JWTConnectionDlog.CredentialMapDlog c = (JWTConnectionDlog.CredentialMapDlog) open(() -> button(d, "addCredentialMap").doClick());
		onEdt(() -> {
			c.userCombo.setSelectedItem("bob");
			c.deviceFld.setText("LU02");
		});
		run(okButton(c)::doClick);
		run(ok::doClick);
		run(button(p, "commit")::doClick);
		// checkHost compares every field that the dialog and its sub-dialogs set.
		checkHost(a.getConnection("HOST1"));
		assertEquals(Arrays.asList("HOST1"), user(a, "bob").getConnections());

		// duplicate the committed HOST1 (its details come from the server) as HOST2, remove OLD
		select(p.cJList, "HOST1");
		JWTConnectionDlog dup = (JWTConnectionDlog) open(() -> button(p, "duplicateConn").doClick());
		onEdt(() -> dup.model.setProperty("jndiName", "HOST2"));
		run(okButton(dup)::doClick);
		select(p.cJList, "OLD");
		run(button(p, "deleteConn")::doClick);
		// a name of blanks is refused with a message
		JWTConnectionDlog blank = (JWTConnectionDlog) open(() -> button(p, "createConn").doClick());
		onEdt(() -> {
			blank.model.setProperty("jndiName", " ");
			blank.model.setProperty("conntype", "tn3270");
			blank.model.setProperty("serverName", "localhost");
		});
		// OK with a name of blanks opens a message dialog instead of closing the connection
		// dialog, so open waits for it and text reads its JOptionPane message.
		Window refused = open(okButton(blank)::doClick);
		assertEquals("empty connection name", text(refused));
		close(refused);
		// A single commit sends both the new HOST2 and the removal of OLD; the server must then
		// list exactly those two names.
		run(button(p, "commit")::doClick);
		assertEquals("[HOST1, HOST2]", new TreeSet<Object>(a.listConnection()).toString());
		checkHost(a.getConnection("HOST2"));
	}

	private void checkHost(JWTConnection c) {
		assertEquals("tn3270://localhost:2323", c.getUrl());
		assertEquals("LU01", c.getDevice());
		assertEquals("IBM-3278-3", c.getScreen());
		assertArrayEquals(new String[] { "@1:abc", "@T:t" }, c.getKeyBinding());
		JWTCredentialMap[] m = c.getJWTCredentialMap();
		assertEquals(1, m.length);
		assertEquals("bob", m[0].getServerIdentity());
		assertEquals("LU02", m[0].getDevice());
	}

	@Test
	public void defaultPreferencesCommitAndTerminalStart() throws Exception {
		TestSupport.storeUserAndConnection(server);
		AdminPanel p = adminLogin(launch("zenvizo.jwt.administration.AdministrationApplet"));
		onEdt(() -> p.defaultPrefsModel.setProperty("jbfontsize", "16"));
		run(button(p, "commit")::doClick);
		// The defaults are read back as the preferences of user - and connection -.
		assertEquals("16", AdminUtilities.getHashFromList(admin().getPreferences("-", "-")).getProperty("jbfontsize"));
		// bob has no preferences of his own: his terminal applet starts with the defaults
		TerminalAppletPanel t = terminalPanel(launch("zenvizo.jwt.TerminalApplet", "autoLogin=true", "appletUser=bob",
				"appletUserPwd=pw"));
		// autoLogin with appletUser and appletUserPwd logs bob in without the login panel; his
		// prefs hold the committed 16 and a default lnf of Metal that this test never sets.
		assertEquals("16", onEdt(() -> t.getPrefsModel().getProperty("jbfontsize")));
		assertEquals("Metal", onEdt(() -> t.getPrefsModel().getProperty("lnf")));
	}

	@Test
	public void printServerChangeCommitReadBack() throws Exception {
		AdminPanel p = adminLogin(launch("zenvizo.jwt.administration.AdministrationApplet"));
		// The first text field of the print server panel holds the printer name; a second applet
		// reads the committed value back from the server.
		onEdt(() -> find(p.printServerPanel, JTextField.class, null).setText("PDF"));
		run(button(p, "commit")::doClick);
		assertEquals("PDF", admin().getPrintServerConf().getPrinter());
		AdminPanel p2 = adminLogin(launch("zenvizo.jwt.administration.AdministrationApplet"));
		assertEquals("PDF", onEdt(() -> p2.printServerPanel.getPrintServerConf().getPrinter()));
	}

	@Test
	public void changePasswordAtLoginAndFromTerminalMenu() throws Exception {
		TestSupport.storeUserAndConnection(server);
		AppletLauncher l = launch("zenvizo.jwt.TerminalApplet");
		LoginPanel lp = find(l.applet, LoginPanel.class, null);
		// A new password typed twice at login changes it and shows a modal message with the
		// adminLabel35 text, so open is used.
		Window w = open(() -> type(lp, "bob", "pw", "pw2", "pw2"));
		assertEquals(res("adminLabel35"), text(w));
		close(w);
		assertNull(new Authentication(url).login("bob", "pw"));
		assertNotNull(new Authentication(url).login("bob", "pw2"));
		// from the menu: OK only once the old password is right and the new one is typed twice
		ChangePasswordDlog d = (ChangePasswordDlog) open(() -> item(l.applet, "password").doClick());
		onEdt(() -> {
			d.oldPwdFld.setText("pw");
			d.newPwdFld.setText("pw3");
			d.verifPwdFld.setText("pw3");
		});
		assertFalse(onEdt(okButton(d)::isEnabled));
		onEdt(() -> d.oldPwdFld.setText("pw2"));
		assertTrue(onEdt(okButton(d)::isEnabled));
		run(okButton(d)::doClick);
		assertNull(new Authentication(url).login("bob", "pw2"));
		assertNotNull(new Authentication(url).login("bob", "pw3"));
	}

	@Test
	public void savePreferencesForConnectionAndDefaults() throws Exception {
		TestSupport.storeUserAndConnection(server);
		AppletLauncher l = launch("zenvizo.jwt.TerminalApplet");
		// An empty new password logs in without changing the password.
		login(l, "bob", "pw", "");
		TerminalAppletPanel t = terminalPanel(l);
		connect(l, t);
		// saved for the current connection only
		onEdt(() -> t.getPrefsModel().setProperty("jbfontsize", "15"));
		// OKPressed is called directly; with the dialog's initial choices, 15 is expected to be
		// stored for HOST1 only.
		run(((SavePrefsDlog) open(() -> item(l.applet, "write").doClick()))::OKPressed);
		// saved as the user's defaults only
		onEdt(() -> t.getPrefsModel().setProperty("jbfontsize", "13"));
		SavePrefsDlog s = (SavePrefsDlog) open(() -> item(l.applet, "write").doClick());
		// Each doClick toggles its checkbox: HOST1 turns off and default turns on, so 13 goes only
		// to the defaults and HOST1 keeps 15.
		run(find(s, JCheckBox.class, b -> "HOST1".equals(b.getActionCommand()))::doClick);
		run(find(s, JCheckBox.class, b -> "default".equals(b.getActionCommand()))::doClick);
		run(s::OKPressed);
		// HOST1's value is read through the administrator's session; the defaults through bob's
		// own login.
		assertEquals("15", AdminUtilities.getHashFromList(admin().getPreferences("bob", "HOST1")).getProperty("jbfontsize"));
		assertEquals("13", AdminUtilities.getHashFromList(new Authentication(url).login("bob", "pw").getDefaultUserPref())
				.getProperty("jbfontsize"));
		// read back: a new session starts with the defaults, opening HOST1 loads its preferences
		AppletLauncher l2 = launch("zenvizo.jwt.TerminalApplet");
		login(l2, "bob", "pw", "");
		TerminalAppletPanel t2 = terminalPanel(l2);
		assertEquals("13", onEdt(() -> t2.getPrefsModel().getProperty("jbfontsize")));
		connect(l2, t2);
		assertEquals("15", onEdt(() -> t2.getPrefsModel().getProperty("jbfontsize")));
	}

	@Test
	public void logOff() throws Exception {
		TestSupport.storeUserAndConnection(server);
		AppletLauncher l = launch("zenvizo.jwt.administration.AdministrationApplet");
		AdminPanel p = adminLogin(l);
		// a pending change asks first; Discard logs off without sending it
		onEdt(() -> find(p.printServerPanel, JTextField.class, null).setText("PDF"));
		Window w = open(() -> button(p, "logoff").doClick());
		// The adminLabel68 button discards the pending printer change, so the server keeps its old
		// printer.
		run(find(w, JButton.class, b -> res("adminLabel68").equals(b.getText()))::doClick);
		assertNotNull(find(l.applet, LoginPanel.class, null));
		assertNull(find(l.applet, AdminPanel.class, null));
		assertFalse("PDF".equals(admin().getPrintServerConf().getPrinter()));
		// the terminal applet's logoff shows its login panel again; while connected it asks first
		AppletLauncher t = launch("zenvizo.jwt.TerminalApplet");
		login(t, "bob", "pw", "");
		assertNotNull(terminalPanel(t));
		// While not connected, logoff is expected to open no dialog; run would fail on one.
		run(item(t.applet, "jwtlogoff")::doClick);
		assertNotNull(find(t.applet, LoginPanel.class, null));
		assertNull(find(t.applet, TerminalAppletPanel.class, null));
		login(t, "bob", "pw", "");
		TerminalAppletPanel tp = terminalPanel(t);
		assertFalse(onEdt(tp::isConnected));
		connect(t, tp);
		// While connected, logoff asks first; the labelConfirm2 button confirms, and afterwards
		// the panel is disconnected.
		Window c = open(() -> item(t.applet, "jwtlogoff").doClick());
		run(find(c, JButton.class, b -> res("labelConfirm2").equals(b.getText()))::doClick);
		assertNotNull(find(t.applet, LoginPanel.class, null));
		assertNull(find(t.applet, TerminalAppletPanel.class, null));
		assertFalse(onEdt(tp::isConnected));
	}

	// helpers

	/** The administrator's session, as LoginPanel opens it. */
	private Administration admin() throws Exception {
		// A new session on every call, so each check reads what the server holds at that moment.
		return new Administration(url, new Authentication(url).login("admin", "secret"));
	}

	/**
	 * Linear search over the users the server lists; null when no user has that name, which the
	 * removal checks rely on.
	 */
	private static JWTUser user(Administration a, String name) throws Exception {
		for (JWTUser u : a.listUsers())
			if (u.getName().equals(name))
				return u;
		return null;
	}

	/** Launches an applet as a browser loads it from the stand-in server. */
	private AppletLauncher launch(String applet, String... params) throws Exception {
		String[] all = Arrays.copyOf(params, params.length + 1);
		all[params.length] = "accessUrls=" + url;
		// The document base points at the same server's port, as if the page had been loaded from
		// it.
		AppletLauncher l = onEdt(() -> AppletLauncher.launch(applet, "http://localhost:" + server.getPort() + "/", all));
		launched.add(l);
		return l;
	}

	private AdminPanel adminLogin(AppletLauncher l) throws Exception {
		login(l, "admin", "secret", "");
		AdminPanel p = find(l.applet, AdminPanel.class, null);
		assertNotNull("no administration panel", p);
		return p;
	}

	/**
	 * The new password fills both the new and the verify field, so a change given here always
	 * matches its verification.
	 */
	private void login(AppletLauncher l, String name, String pwd, String newPwd) throws Exception {
		LoginPanel lp = find(l.applet, LoginPanel.class, null);
		run(() -> type(lp, name, pwd, newPwd, newPwd));
	}

	/** Types in the login panel's fields and presses Login. */
	private static void type(LoginPanel lp, String name, String pwd, String newPwd, String verif) {
		lp.nameFld.setText(name);
		lp.pwdFld.setText(pwd);
		lp.newPwdFld.setText(newPwd);
		lp.verifPwdFld.setText(verif);
		lp.loginBtn.doClick();
	}

	/**
	 * Setting the fields and reading the button happen in one event-thread call, so the state read
	 * is the one that follows both texts.
	 */
	private static boolean enabledAfter(LoginPanel lp, String name, String pwd) throws Exception {
		return onEdt(() -> {
			lp.nameFld.setText(name);
			lp.pwdFld.setText(pwd);
			return lp.loginBtn.isEnabled();
		});
	}

	private static TerminalAppletPanel terminalPanel(AppletLauncher l) throws Exception {
		TerminalAppletPanel t = find(l.applet, TerminalAppletPanel.class, null);
		assertNotNull("no terminal panel", t);
		return t;
	}

	/** Connects the terminal panel, choosing HOST1 in the connection dialog. */
	private static void connect(AppletLauncher l, TerminalAppletPanel t) throws Exception {
		// The connection dialog is modal, and its OK is pressed by calling OKPressed directly.
		ConnectionDlog d = (ConnectionDlog) open(() -> item(l.applet, "connect").doClick());
		select(d.userConnectionJList, "HOST1");
		run(d::OKPressed);
		// The connection may be made only later, so isConnected is polled for up to ten seconds.
		waitFor("the connection", () -> onEdt(t::isConnected));
	}

	private static void select(JList list, String name) throws Exception {
		// The index comes from the model's toString texts, the same ones names returns.
		onEdt(() -> list.setSelectedIndex(names(list).indexOf(name)));
	}

	private static List<String> names(JList list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			names.add(list.getModel().getElementAt(i).toString());
		return names;
	}

	private static String res(String key) {
		return UIConstant.JWTResLoader.getResourceString(key);
	}

	private static JButton okButton(Container c) {
		// OK buttons are matched by the label the UI resources give, so the test follows whatever
		// text the UI shows.
		String label = UIConstant.UIResLoader.getResourceString("UIFactory.labelOK");
		return find(c, JButton.class, b -> label.equals(b.getText()));
	}

	private static JButton button(Container c, String command) {
		return find(c, JButton.class, b -> command.equals(b.getActionCommand()));
	}

	private static JMenuItem item(Container c, String command) {
		// A JMenu is itself a JMenuItem, so menus are excluded to reach the leaf item with the
		// command.
		return find(c, JMenuItem.class, b -> !(b instanceof JMenu) && command.equals(b.getActionCommand()));
	}

	/** The first visible component of type under c (menus included) that matches p (null: any), or null. */
	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		// isVisible tests only the component's own flag, not its parents'; the search itself runs
		// on the event thread through TestSupport.find.
		return TestSupport.find(c, type, k -> k.isVisible() && (p == null || p.test(k)));
	}

	private static String text(Window w) throws Exception {
		JOptionPane op = find(w, JOptionPane.class, null);
		// null when the window has no option pane; String.valueOf also covers messages that are
		// not strings.
		return op == null ? null : String.valueOf(op.getMessage());
	}

	private static void close(Window w) throws Exception {
		onEdt(w::dispose);
	}

	/** Runs r on the event thread; fails with the message of any modal dialog it opens. */
	private static void run(Runnable r) throws Exception {
		Window w = start(r);
		if (w != null) {
			// The title and message are read before the dialog is disposed, and disposing it ends
			// its modal loop so the action can return.
			String t = w instanceof Dialog ? ((Dialog) w).getTitle() + ": " + text(w) : null;
			close(w);
			fail("unexpected dialog " + t);
		}
	}

	/** Runs r on the event thread and returns the modal dialog it opens. */
	private static Window open(Runnable r) throws Exception {
		Window w = start(r);
		assertNotNull("no dialog opened", w);
		return w;
	}

	/** Starts r on the event thread; returns the new modal dialog it opens, or null once it has ended. */
	private static Window start(Runnable r) throws Exception {
		// Modal dialogs already showing are recorded so that only a new one counts.
		List<Window> before = dialogs();
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		// invokeLater instead of onEdt, which would wait the full 30 seconds when r opens a modal
		// dialog; here the test thread goes straight to polling.
		EventQueue.invokeLater(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				error.set(t);
			} finally {
				done.set(true);
			}
		});
		AtomicReference<Window> opened = new AtomicReference<Window>();
		// Stops on the first of two events: r has returned, or a new modal dialog shows; waitFor
		// fails after ten seconds otherwise.
		waitFor("the event thread", () -> {
			for (Window w : dialogs())
				if (!before.contains(w))
					opened.set(w);
			return done.get() || opened.get() != null;
		});
		// An exception thrown by r is rethrown on the test thread wrapped in an AssertionError.
		if (error.get() != null)
			throw new AssertionError(error.get());
		// When r returned with no dialog seen, a dialog opened afterwards, by events r queued or
		// by an action resumed after a dialog r closed, is still caught by this second check.
		if (opened.get() == null) {
			// lets the caller of a dialog that r closed go on as well
			EventQueue.invokeAndWait(() -> {
			});
			for (Window w : dialogs())
				if (!before.contains(w))
					return w;
		}
		return opened.get();
	}

	/**
	 * Only modal JDialogs that show count; non-modal windows and frames are ignored.
	 */
	private static List<Window> dialogs() {
		List<Window> l = new ArrayList<Window>();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing())
				l.add(w);
		return l;
	}
}
