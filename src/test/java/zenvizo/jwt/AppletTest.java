package zenvizo.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvizo.jwt.administration.AdminPanel;
import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTConnectionManagementHomeAcpStub;
import zenvizo.server.system.jwt.JWTPrefManagementHomeAcpStub;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.server.system.jwt.JWTUserManagementHomeAcpStub;
import zenvizo.standin.AppletLauncher;
import zenvizo.standin.StandInServer;
import zenvizo.ui.JBMenuBar;
import zenvizo.ui.JBPrefs;

/**
 * The applet jobs: TerminalApplet (DIRECT, J2EE and ADMIN modes), AdministrationApplet and
 * Printer3270Applet started by the browser stand-in, and the printer mains, against the stand-in server.
 */
public class AppletTest {
	private static final String TERM = "zenvizo.jwt.TerminalApplet";
	private StandInServer server;
	private final List<AppletLauncher> launched = new ArrayList<AppletLauncher>();

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			for (AppletLauncher l : launched)
				l.applet.stop();
			if (Printer3270Frame.printerPane != null)
				Printer3270Frame.printerPane.getPrinter3270().stopPrinter();
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
		Printer3270Applet.prnFrame = null;
		server.stop();
	}

	private String addr() {
		return "localhost:" + server.getPort();
	}

	/** Runs the call on a thread of its own (what it opens may be modal) and waits for its result. */
	private static <T> T inBackground(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task.get(30, TimeUnit.SECONDS);
	}

	private AppletLauncher launch(String applet, String... params) throws Exception {
		AppletLauncher l = inBackground(() -> AppletLauncher.launch(applet, "http://localhost/jwt/", params));
		launched.add(l);
		return l;
	}

	private TerminalApplet terminal(String... params) throws Exception {
		return (TerminalApplet) launch(TERM, params).applet;
	}

	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	/** Waits for a showing dialog whose class simple name or title is name. */
	private static JDialog dialog(String name) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor("dialog " + name, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (name.equals(w.getClass().getSimpleName())
						|| name.equals(((JDialog) w).getTitle())))
					found.set((JDialog) w);
			return found.get() != null;
		});
		return found.get();
	}

	private static void clickLater(AbstractButton b) {
		EventQueue.invokeLater(b::doClick);
	}

	private static void click(AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	private static AbstractButton item(TerminalPanel p, String key) {
		return ((JBMenuBar) p.menubar).getMenuItem(key);
	}

	private static String screen(TerminalPanel p) throws Exception {
		return onEdt(() -> p.getTerminalDisplay().getGridLayer().getFormatedScreenBuffer());
	}

	/** Opens the preferences from the item and checks that the dialog shows only the tab title. */
	private static void assertOnlyTab(AbstractButton item, String title) throws Exception {
		clickLater(item);
		JDialog d = dialog("TerminalPreferences");
		JTabbedPane tabs = find(d, JTabbedPane.class).get(0);
		assertEquals(1, tabs.getTabCount());
		assertEquals(title, tabs.getTitleAt(0));
		onEdt(() -> {
			d.dispose();
			return null;
		});
	}

	private static void close(Window w) throws Exception {
		onEdt(() -> {
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	/** Waits for a confirmation and answers it with its first option. */
	private static void confirm() throws Exception {
		AtomicReference<JOptionPane> found = new AtomicReference<JOptionPane>();
		waitFor("confirmation", () -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find(w, JOptionPane.class).isEmpty())
					found.set(find(w, JOptionPane.class).get(0));
			return found.get() != null;
		}));
		onEdt(() -> {
			found.get().setValue(found.get().getOptions()[0]);
			return null;
		});
	}

	/** Types name and password into the login panel under c and presses its button. */
	private static void login(Container c, String name, String pwd) throws Exception {
		onEdt(() -> {
			for (JTextField f : find(c, JTextField.class))
				if (!(f instanceof JPasswordField)) {
					f.setText(name);
					break;
				}
			find(c, JPasswordField.class).get(0).setText(pwd);
			for (JButton b : find(c, JButton.class))
				if (b.isEnabled())
					b.doClick();
			return null;
		});
	}

	@Test
	public void directModeStartsWithParametersConnectsAndDetaches() throws Exception {
		TerminalApplet a = terminal("noAdmin=true", "url=tn3270://" + addr(), "device=T8", "screen=IBM-3278-4",
				"jbfont=Monospaced", "jbfontsize=16", "jbfontstyle=bold", "bgcolor=000080", "fgcolor=#ffff00");
		TerminalAppletPanel p = a.termPanel;
		TerminalDisplay d = p.getTerminalDisplay();
		assertEquals(TerminalApplet.DIRECT, a.connectionMode);
		assertEquals(Arrays.asList("Monospaced", Font.BOLD, 16),
				Arrays.asList(d.getFont().getName(), d.getFont().getStyle(), d.getFont().getSize()));
		assertEquals(new Color(0x000080), d.getBackground());
		assertEquals(new Color(0xffff00), d.getForeground());
		assertEquals("IBM-3278-4", d.getScreenType());
		assertFalse(p.isConnected());
		click(item(p, "connect"));
		assertTrue(p.isConnected());
		assertTrue(screen(p), screen(p).contains("TN3270 session   device T8"));
		assertEquals(43, (int) onEdt(() -> d.getGridLayer().getLines()));
		// detached into its own frame, attached again when that frame closes
		assertSame(SwingUtilities.getWindowAncestor(a), SwingUtilities.getWindowAncestor(p));
		click(a.bindButton);
		assertTrue(a.termFrame.isShowing());
		assertSame(a.termFrame, SwingUtilities.getWindowAncestor(p));
		close(a.termFrame);
		assertFalse(a.termFrame.isVisible());
		assertSame(SwingUtilities.getWindowAncestor(a), SwingUtilities.getWindowAncestor(p));
		assertEquals("ubind", a.bindButton.getActionCommand());
	}

	@Test
	public void directModeFontAndConnectionPreferencesOpenOnlyTheirTab() throws Exception {
		TerminalAppletPanel p = terminal("connectionMode=2", "url=tn3270://" + addr()).termPanel;
		assertOnlyTab(item(p, "fontprefs"), "Font");
		assertOnlyTab(item(p, "connectprefs"), "Connection");
	}

	@Test
	public void initButtonOpensTerminalInItsOwnFrame() throws Exception {
		TerminalApplet a = terminal("noAdmin=true", "useInitButton=true", "initButtonLabel=Open it",
				"url=tn3270://" + addr());
		List<JButton> buttons = find(a.getContentPane(), JButton.class);
		assertEquals(1, buttons.size());
		assertEquals("Open it", buttons.get(0).getText());
		assertNull(a.termPanel);
		click(a.initButton);
		assertFalse(a.initButton.isEnabled());
		assertSame(a.termFrame, SwingUtilities.getWindowAncestor(a.termPanel));
		assertTrue(a.termFrame.isShowing());
		// closing the frame logs off: the applet shows its button again
		Window frame = a.termFrame;
		close(frame);
		assertFalse(frame.isVisible());
		assertNull(a.termPanel);
		assertTrue(a.initButton.isEnabled() && a.initButton.isShowing());
	}

	@Test
	public void j2eeModeConnectsAtOnceOpensFontPrefsAndPrints() throws Exception {
		TerminalAppletPanel p = terminal("connectionMode=J2EE", "url=tn3270://" + addr()).termPanel;
		assertTrue(p.isConnected());
		assertTrue(screen(p), screen(p).contains("Welcome. Please log on."));
		assertOnlyTab(item(p, "fontprefs"), "Font");
		long since = System.currentTimeMillis();
		clickLater(item(p, "hardcopy"));
		JDialog print = dialog("Print");
		onEdt(() -> {
			for (JButton b : find(print, JButton.class))
				if ("Print".equals(b.getText()))
					b.doClick();
			return null;
		});
		assertTrue(TestSupport.printedText(since).contains("Welcome. Please log on."));
	}

	/** Stores the connection HOST1 (device GW01) and the user bob/pw allowed to use it, as the administration does. */
	private void storeUserAndConnection() throws Exception {
		String base = "acp://" + addr() + "/jwt/";
		JWTUser admin = new JWTUser("admin", "secret", 2);
		JWTConnection cnx = new JWTConnection("HOST1");
		cnx.setUrl("tn3270://" + addr());
		cnx.setDevice("GW01");
		cnx.setScreen("IBM-3278-2");
		new JWTConnectionManagementHomeAcpStub(base + "JWTConnection").create().createConnection(admin, cnx);
		JWTUser bob = new JWTUser("bob", "pw", 0);
		bob.setConnections(new ArrayList<Object>(Arrays.asList("HOST1")));
		new JWTUserManagementHomeAcpStub(base + "JWTUsers").create().createUser(admin, bob);
	}

	private JWTUser storedUser(String name, String pwd) throws Exception {
		return new JWTUserManagementHomeAcpStub("acp://" + addr() + "/jwt/JWTUsers").create().getUser(name, pwd);
	}

	@Test
	public void adminModeAutoLoginConnectsThroughGateway() throws Exception {
		storeUserAndConnection();
		// the host of the access URL becomes the code base host
		TerminalApplet a = terminal("accessUrls=acp://webhost:" + server.getPort(), "autoLogin=true",
				"appletUser=bob", "appletUserPwd=pw", "autoConnect=true", "connectionName=HOST1");
		assertTrue(a.termPanel.isConnected());
		assertTrue(screen(a.termPanel), screen(a.termPanel).contains("device GW01"));
	}

	@Test
	public void adminModeLoginConnectChangePasswordSavePreferencesLogOff() throws Exception {
		storeUserAndConnection();
		TerminalApplet a = terminal("accessUrls=acp://localhost:" + server.getPort());
		assertNull(a.termPanel);
		login(a.loginPanel, "bob", "pw");
		TerminalAppletPanel p = a.termPanel;
		assertTrue(p.isShowing() && !p.isConnected());
		clickLater(item(p, "connect"));
		JDialog choose = dialog("ConnectionDlog");
		onEdt(() -> {
			find(choose, JList.class).get(0).setSelectedIndex(0);
			((JBPrefs) choose).OKPressed();
			return null;
		});
		waitFor("connected", () -> onEdt(() -> p.isConnected()));
		assertTrue(screen(p), screen(p).contains("device GW01"));
		clickLater(item(p, "password"));
		JDialog pwd = dialog("ChangePasswordDlog");
		onEdt(() -> {
			List<JPasswordField> f = find(pwd, JPasswordField.class);
			f.get(0).setText("pw");
			f.get(1).setText("new");
			f.get(2).setText("new");
			((JBPrefs) pwd).OKPressed();
			return null;
		});
		waitFor("password changed", () -> storedUser("bob", "new") != null);
		// saved for the current connection HOST1 and as the default
		clickLater(item(p, "appletwriteprefs"));
		JDialog save = dialog("SavePrefsDlog");
		onEdt(() -> {
			for (JCheckBox b : find(save, JCheckBox.class))
				if ("default".equals(b.getActionCommand()))
					b.doClick();
			((JBPrefs) save).OKPressed();
			return null;
		});
		waitFor("preferences saved", () -> storedUser("bob", "new").getDefaultUserPref() != null);
		List<?> prefs = new JWTPrefManagementHomeAcpStub("acp://" + addr() + "/jwt/JWTPref").create().read("bob", "HOST1");
		assertTrue(prefs != null && !prefs.isEmpty());
		// logging off while connected asks first, then shows the login panel again
		clickLater(item(p, "jwtlogoff"));
		confirm();
		waitFor("login panel", () -> onEdt(() -> a.termPanel == null && a.loginPanel.isShowing()));
		assertFalse(p.isConnected());
	}

	@Test
	public void administrationAppletLogsInToAdminPanel() throws Exception {
		try {
			launch("zenvizo.jwt.administration.AdministrationApplet");
			fail("started without accessUrls");
		} catch (ExecutionException ex) {
			assertEquals("Missing parameter : accessUrls", ex.getCause().getMessage());
		}
		Container c = launch("zenvizo.jwt.administration.AdministrationApplet",
				"accessUrls=acp://localhost:" + server.getPort()).applet;
		login(c, "admin", "wrong");
		assertTrue(find(c, AdminPanel.class).isEmpty());
		login(c, "admin", "secret");
		List<AdminPanel> panel = find(c, AdminPanel.class);
		assertEquals(1, panel.size());
		assertEquals(4, find(panel.get(0), JTabbedPane.class).get(0).getTabCount());
	}

	/** Logs on a terminal of the stand-in host and sends its screen to the printer lu. */
	private void printFromTerminal(String lu) throws Exception {
		onEdt(() -> {
			TerminalDisplay t = new TerminalDisplay();
			t.setConnectionUrl("tn3270://" + addr());
			assertTrue(t.connection(null, null));
			assertTrue(t.processString("alice[enter]"));
			assertTrue(t.processString("PRINT " + lu + "[enter]"));
			t.disconnection();
			return null;
		});
	}

	/** Checks that the printer runs with these settings and prints what a terminal sends to lu. */
	private void assertPrints(Printer3270 prn, String lu, String charset) throws Exception {
		assertEquals(Arrays.asList(addr(), lu, charset), Arrays.asList(prn.getAddress(), prn.getLUName(), prn.getCharSet()));
		assertTrue(prn.isRunning());
		long since = System.currentTimeMillis();
		printFromTerminal(lu);
		assertTrue(TestSupport.printedText(since).contains("Hello alice, you are logged on."));
		prn.stopPrinter();
	}

	@Test
	public void printerAppletStartsAndPrints() throws Exception {
		String ebcdic = "zenvizo.connector.convert.EbcdicAscii";
		Container c = launch("zenvizo.jwt.Printer3270Applet", "addr=" + addr(), "lu=PRTA", "charset=" + ebcdic,
				"autostart=").applet;
		assertTrue(find(c, Printer3270Panel.class).get(0).isShowing());
		assertPrints(Printer3270Applet.prnFrame.getPrinterPanel().getPrinter3270(), "PRTA", ebcdic);
	}

	@Test
	public void printerMainsStartAndPrint() throws Exception {
		String ascii = "zenvizo.connector.convert.Ascii";
		inBackground(() -> {
			Printer3270Applet.main(new String[] { "-a", addr(), "-l", "PRTB", "-c", ascii, "-s" });
			return null;
		});
		assertPrints(Printer3270Frame.printerPane.getPrinter3270(), "PRTB", ascii);
		inBackground(() -> {
			Printer3270Frame.main(new String[] { "-s", "-l", "PRTC", "-a", addr(), "-c", ascii });
			return null;
		});
		Window frame = SwingUtilities.getWindowAncestor(Printer3270Frame.printerPane);
		assertTrue(frame.isShowing());
		assertEquals(new Point(15, 15), frame.getLocation());
		assertPrints(Printer3270Frame.printerPane.getPrinter3270(), "PRTC", ascii);
	}

	@Test
	public void printerFrameParameterErrors() throws Exception {
		// no address, then nothing listening at the address: an alert each, the printer stays stopped
		server.stop();
		for (String[] args : new String[][] { { "-l", "PRTD", "-s" }, { "-a", addr(), "-l", "PRTD", "-s" } }) {
			new Thread(() -> Printer3270Frame.main(args)).start();
			JDialog alert = dialog(args.length == 3 ? "Printer parameter exception" : "Printer connection exception");
			assertFalse(Printer3270Frame.printerPane.getPrinter3270().isRunning());
			onEdt(() -> {
				alert.dispose();
				return null;
			});
		}
		// an unknown option ends the program with -2 (System.exit, so in a JVM of its own)
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "zenvizo.jwt.Printer3270Frame", "-x")
				.redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (java.util.Scanner in = new java.util.Scanner(p.getInputStream())) {
			while (in.hasNextLine())
				out.append(in.nextLine()).append('\n');
		}
		assertEquals(254, p.waitFor());
		assertTrue(out.toString(), out.indexOf("args[0]:-x Unknown option") >= 0
				&& out.indexOf("Syntax : Printer3270Frame -a address -l LU_name [-c char_set] [-d]") >= 0);
	}
}
