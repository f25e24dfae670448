/*
 * Drives TerminalApplet and Printer3270Applet through AppletLauncher, and the printer main methods
 * directly, against a StandInServer started fresh for each test on the local port that addr()
 * reports. Launches and main calls run on threads of their own through inBackground, because the
 * windows they open may be modal and would block the caller; Swing state is read and changed on
 * the event thread through onEdt. Each applet started by launch is recorded in launched, so
 * tearDown can stop it, stop the static printer, dispose every window and clear the static printer
 * frame before the server stops, which keeps static state from passing from one test to the next.
 */
package zenvizo.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zenvizo.jwt.TestSupport.all;
import static zenvizo.jwt.TestSupport.click;
import static zenvizo.jwt.TestSupport.clickLater;
import static zenvizo.jwt.TestSupport.find;
import static zenvizo.jwt.TestSupport.item;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.screen;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvizo.standin.AppletLauncher;
import zenvizo.standin.StandInServer;

/**
 * The applet jobs: TerminalApplet (DIRECT, J2EE and ADMIN modes) and Printer3270Applet started by the
 * browser stand-in, and the printer mains, against the stand-in server (AdministrationTest has the
 * administration jobs).
 */
public class AppletTest {
	private static final String TERM = "zenvizo.jwt.TerminalApplet";
	private StandInServer server;
	/**
	 * Filled only by launch; tearDown stops each applet listed here, so an applet started any
	 * other way is not stopped.
	 */
	private final List<AppletLauncher> launched = new ArrayList<AppletLauncher>();

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	/**
	 * Stops applets and the printer and disposes windows, all on the event thread, before the
	 * server stops; Printer3270Applet.prnFrame is static and is reset to null so the next test
	 * cannot see this test's frame.
	 */
	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			for (AppletLauncher l : launched)
				l.applet.stop();
			// The pane is a static field that only some tests set, hence the null check before its
			// printer is stopped.
			if (Printer3270Frame.printerPane != null)
				Printer3270Frame.printerPane.getPrinter3270().stopPrinter();
			for (Window w : Window.getWindows())
				w.dispose();
		});
		Printer3270Applet.prnFrame = null;
		server.stop();
	}

	/**
	 * Host and port of this test's server, in the host:port form that the tn3270 URLs and the
	 * printer address both use.
	 */
	private String addr() {
		return "localhost:" + server.getPort();
	}

	/** Runs the call on a thread of its own (what it opens may be modal) and waits for its result. */
	private static <T> T inBackground(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// Waits at most 30 seconds: a call that hangs fails the test with a TimeoutException, and
		// a call that throws surfaces as an ExecutionException.
		return task.get(30, TimeUnit.SECONDS);
	}

	private AppletLauncher launch(String applet, String... params) throws Exception {
		// Started off the test thread with a fixed code base URL; each applet parameter is passed
		// as a name=value string.
		AppletLauncher l = inBackground(() -> AppletLauncher.launch(applet, "http://localhost/jwt/", params));
		launched.add(l);
		return l;
	}

	private TerminalApplet terminal(String... params) throws Exception {
		return (TerminalApplet) launch(TERM, params).applet;
	}

	/** Waits for a showing dialog whose class simple name or title is name. */
	private static JDialog dialog(String name) throws Exception {
		return TestSupport.window("dialog " + name, JDialog.class,
				d -> name.equals(d.getClass().getSimpleName()) || name.equals(d.getTitle()));
	}

	/** Opens the preferences from the item and checks that the dialog shows only the tab title. */
	private static void assertOnlyTab(AbstractButton item, String title) throws Exception {
		// clickLater, not click, because the preferences dialog may be modal and a direct click
		// would not return until it closed.
		clickLater(item);
		JDialog d = dialog("TerminalPreferences");
		JTabbedPane tabs = find(d, JTabbedPane.class, null);
		assertEquals(1, tabs.getTabCount());
		assertEquals(title, tabs.getTitleAt(0));
		// Disposed so that the next assertOnlyTab call waits for its own dialog rather than
		// matching this one, which would still be showing.
		onEdt(d::dispose);
	}

	private static void close(Window w) throws Exception {
		// Sends WINDOW_CLOSING as a user closing the window would, so the window's own close
		// handling runs, which dispose alone would skip.
		onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	public void directModeStartsWithParametersConnectsAndDetaches() throws Exception {
		// The parameters set a font, two colours written without and with '#', the screen type and
		// the device name, which the session screen later shows.
		TerminalApplet a = terminal("noAdmin=true", "url=tn3270://" + addr(), "device=T8", "screen=IBM-3278-4",
				"jbfont=Monospaced", "jbfontsize=16", "jbfontstyle=bold", "bgcolor=000080", "fgcolor=#ffff00");
		TerminalAppletPanel p = a.termPanel;
		TerminalDisplay d = p.getTerminalDisplay();
		assertEquals(TerminalApplet.DIRECT, a.connectionMode);
		// Name, style and size are compared as one list so a failure shows all three at once.
		assertEquals(Arrays.asList("Monospaced", Font.BOLD, 16),
				Arrays.asList(d.getFont().getName(), d.getFont().getStyle(), d.getFont().getSize()));
		assertEquals(new Color(0x000080), d.getBackground());
		assertEquals(new Color(0xffff00), d.getForeground());
		assertEquals("IBM-3278-4", d.getScreenType());
		// In this mode the applet starts unconnected; only the connect item opens the session.
		assertFalse(p.isConnected());
		click(item(p, "connect"));
		assertTrue(p.isConnected());
		assertTrue(screen(p), screen(p).contains("TN3270 session   device T8"));
		// Screen type IBM-3278-4 must give a grid of 43 lines, read on the event thread.
		assertEquals(43, (int) onEdt(() -> d.getGridLayer().getLines()));
		// detached into its own frame, attached again when that frame closes
		assertSame(SwingUtilities.getWindowAncestor(a), SwingUtilities.getWindowAncestor(p));
		// The bind button detaches the panel into termFrame; closing that frame puts the panel
		// back in the applet's window and leaves the button's action command at ubind.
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
		// Each preferences item must open the dialog showing its own tab alone.
		assertOnlyTab(item(p, "fontprefs"), "Font");
		assertOnlyTab(item(p, "connectprefs"), "Connection");
	}

	@Test
	public void initButtonOpensTerminalInItsOwnFrame() throws Exception {
		TerminalApplet a = terminal("noAdmin=true", "useInitButton=true", "initButtonLabel=Open it",
				"url=tn3270://" + addr());
		// With useInitButton the applet shows exactly one button, with the given label, and
		// creates no terminal panel until it is clicked.
		List<JButton> buttons = all(a.getContentPane(), JButton.class);
		assertEquals(1, buttons.size());
		assertEquals("Open it", buttons.get(0).getText());
		assertNull(a.termPanel);
		click(a.initButton);
		// The button stays disabled while the terminal frame is open.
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
		// J2EE mode connects during launch, so the logon screen is already there without a connect
		// click.
		TerminalAppletPanel p = terminal("connectionMode=J2EE", "url=tn3270://" + addr()).termPanel;
		assertTrue(p.isConnected());
		assertTrue(screen(p), screen(p).contains("Welcome. Please log on."));
		assertOnlyTab(item(p, "fontprefs"), "Font");
		// The time is taken before printing so that only output produced after it is searched for
		// the screen text.
		long since = System.currentTimeMillis();
		// The hardcopy item opens a Print dialog, whose Print button is then clicked on the event
		// thread.
		clickLater(item(p, "hardcopy"));
		JDialog print = dialog("Print");
		onEdt(() -> {
			for (JButton b : all(print, JButton.class))
				if ("Print".equals(b.getText()))
					b.doClick();
		});
		assertTrue(TestSupport.printedText(since).contains("Welcome. Please log on."));
	}

	@Test
	public void adminModeAutoLoginConnectsThroughGateway() throws Exception {
		// Stores on the server the user and connection records that the autoLogin as bob and
		// connectionName HOST1 parameters rely on.
		TestSupport.storeUserAndConnection(server);
		// the host of the access URL becomes the code base host
		TerminalApplet a = terminal("accessUrls=acp://webhost:" + server.getPort(), "autoLogin=true",
				"appletUser=bob", "appletUserPwd=pw", "autoConnect=true", "connectionName=HOST1");
		assertTrue(a.termPanel.isConnected());
		// The device name GW01 on the screen shows that the session came through the gateway.
		assertTrue(screen(a.termPanel), screen(a.termPanel).contains("device GW01"));
	}

	/** Logs on a terminal of the stand-in host and sends its screen to the printer lu. */
	private void printFromTerminal(String lu) throws Exception {
		// Runs a whole session on the event thread with no window: connect, log on as alice, send
		// PRINT with the LU name, disconnect; each step must report success.
		onEdt(() -> {
			TerminalDisplay t = new TerminalDisplay();
			t.setConnectionUrl("tn3270://" + addr());
			assertTrue(t.connection(null, null));
			assertTrue(t.processString("alice[enter]"));
			assertTrue(t.processString("PRINT " + lu + "[enter]"));
			t.disconnection();
		});
	}

	/** Checks that the printer runs with these settings and prints what a terminal sends to lu. */
	private void assertPrints(Printer3270 prn, String lu, String charset) throws Exception {
		// Address, LU name and charset are compared as one list so a failure shows all three.
		assertEquals(Arrays.asList(addr(), lu, charset), Arrays.asList(prn.getAddress(), prn.getLUName(), prn.getCharSet()));
		assertTrue(prn.isRunning());
		long since = System.currentTimeMillis();
		printFromTerminal(lu);
		// The logon greeting in the printed output shows the printer received the screen the
		// terminal sent after logging on.
		assertTrue(TestSupport.printedText(since).contains("Hello alice, you are logged on."));
		// Stopped here so that a later assertPrints in the same test starts with this printer no
		// longer running.
		prn.stopPrinter();
	}

	@Test
	public void printerAppletStartsAndPrints() throws Exception {
		String ebcdic = "zenvizo.connector.convert.EbcdicAscii";
		Container c = launch("zenvizo.jwt.Printer3270Applet", "addr=" + addr(), "lu=PRTA", "charset=" + ebcdic,
				"autostart=").applet;
		assertTrue(find(c, Printer3270Panel.class, null).isShowing());
		assertPrints(Printer3270Applet.prnFrame.getPrinterPanel().getPrinter3270(), "PRTA", ebcdic);
	}

	@Test
	public void printerMainsStartAndPrint() throws Exception {
		String ascii = "zenvizo.connector.convert.Ascii";
		inBackground(() -> {
			// Options: -a address, -l LU name, -c charset, and -s; run in the background since
			// main may open windows that block.
			Printer3270Applet.main(new String[] { "-a", addr(), "-l", "PRTB", "-c", ascii, "-s" });
			return null;
		});
		assertPrints(Printer3270Frame.printerPane.getPrinter3270(), "PRTB", ascii);
		inBackground(() -> {
			// The same options in another order, so parsing must not depend on their position.
			Printer3270Frame.main(new String[] { "-s", "-l", "PRTC", "-a", addr(), "-c", ascii });
			return null;
		});
		// printerPane now refers to the second printer, as the PRTC check below confirms.
		Window frame = SwingUtilities.getWindowAncestor(Printer3270Frame.printerPane);
		assertTrue(frame.isShowing());
		assertEquals(new Point(15, 15), frame.getLocation());
		assertPrints(Printer3270Frame.printerPane.getPrinter3270(), "PRTC", ascii);
	}

	@Test
	public void printerFrameParameterErrors() throws Exception {
		// no address, then nothing listening at the address: an alert each, the printer stays stopped
		server.stop();
		// The first option set has no -a and three words, the second adds an address, so
		// args.length == 3 picks the alert title to wait for.
		for (String[] args : new String[][] { { "-l", "PRTD", "-s" }, { "-a", addr(), "-l", "PRTD", "-s" } }) {
			// A thread that is never waited for, since main is still running while the test deals
			// with the alert.
			new Thread(() -> Printer3270Frame.main(args)).start();
			JDialog alert = dialog(args.length == 3 ? "Printer parameter exception" : "Printer connection exception");
			assertFalse(Printer3270Frame.printerPane.getPrinter3270().isRunning());
			onEdt(alert::dispose);
		}
		// an unknown option ends the program with -2 (System.exit, so in a JVM of its own)
		Process p = TestSupport.java(Printer3270Frame.class, "-x");
		String out = TestSupport.output(p);
		// With an exit status cut to its low 8 bits, -2 (0xFE) reads as 254.
		assertEquals(254, p.exitValue());
		assertTrue(out, out.contains("args[0]:-x Unknown option")
				&& out.contains("Syntax : Printer3270Frame -a address -l LU_name [-c char_set] [-d]"));
	}
}
