/*
 * Tests TerminalDisplay against a StandInServer over tn3270, telnet and tnvip: connecting, logging
 * on with real key events, warnings, extra URLs and print output reaching listeners, refused
 * connections, a printer session and disconnection. setUp builds the display in a visible frame on
 * the event thread and registers listeners that collect print outputs, extra URLs and screen
 * warnings into lists the tests read afterwards. tearDown disconnects and disposes every window on
 * the event thread, then stops the server. Calls on the display go through onEdt, and the field
 * positions USER and CMD come from TestSupport.
 */
package zenvizo.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zenvizo.jwt.TestSupport.CMD;
import static zenvizo.jwt.TestSupport.USER;
import static zenvizo.jwt.TestSupport.keys;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.waitFor;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.resource.ResourceException;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvizo.connector.AbstractTerminalManagedConnectionFactory;
import zenvizo.standin.StandInServer;
import zenvizo.ui.event.ScreenEvent;
import zenvizo.ui.event.ScreenListener;
import zenvizo.ui.grid.GridTextField;

/**
 * The terminal screen jobs: a TerminalDisplay in a frame, connected as TerminalPanel connects it
 * (properties, then connection(null, cl)) to the stand-in host on a free local port.
 */
public class TerminalDisplayTest {
	private StandInServer server;
	private TerminalDisplay d;
	/**
	 * A synchronized list, unlike urls and warnings, so adds made from another thread and the
	 * test's reads do not race.
	 */
	private final List<Object> printed = Collections.synchronizedList(new ArrayList<Object>());
	private final List<Object> urls = new ArrayList<Object>();
	private final List<Object> warnings = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		d = onEdt(() -> {
			TerminalDisplay t = new TerminalDisplay();
			t.setAutoRefresh(true);
			t.addPrintListener(e -> printed.add(e.getOutput()));
			t.addExtraURLListener(e -> urls.add(e.getURL()));
			t.addScreenListener(new ScreenListener() {
				public void screenReceived(ScreenEvent e) {
					// Only screens that carry warnings add anything, and all of a screen's
					// warnings are added together.
					if (e.getWarning() != null)
						warnings.addAll(e.getWarning());
				}

				public void screenSent(ScreenEvent e) {
				}

				public void screenException(ScreenEvent e) {
				}

				public void screenSending(ScreenEvent e) {
				}
			});
			JFrame frame = new JFrame("terminal");
			frame.add(t);
			frame.pack();
			frame.setVisible(true);
			return t;
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			// Disconnects before the windows are disposed and before the server stops.
			d.disconnection();
			for (Window w : Window.getWindows())
				w.dispose();
		});
		server.stop();
	}

	private String url(String protocol) {
		return protocol + "://localhost:" + server.getPort();
	}

	private boolean connect(String url) throws Exception {
		return onEdt(() -> {
			d.setConnectionUrl(url);
			// Returns connection's result; a refused connection comes out as ResourceException,
			// which assertRefused catches.
			return d.connection(null, null);
		});
	}

	private String screen() throws Exception {
		return onEdt(() -> d.getGridLayer().getFormatedScreenBuffer());
	}

	private GridTextField field(int pos) throws Exception {
		// Looks a field up by its position in the grid.
		return onEdt(() -> d.getGridLayer().getFieldAtPos(pos));
	}

	/** Types text into the field at pos with key events, as the keyboard does. */
	private void type(int pos, String text) throws Exception {
		keys(d, pos, text, 0, 0);
	}

	private boolean key(String key) throws Exception {
		return onEdt(() -> d.processScreen(key));
	}

	private void logon(String user) throws Exception {
		type(USER, user);
		// Enter must be accepted after only the user name is typed.
		assertTrue(key("[enter]"));
	}

	@Test
	public void connectShowsLogonWithFocusOnUserField() throws Exception {
		assertTrue(connect(url("tn3270")));
		assertTrue(screen(), screen().contains("Welcome. Please log on."));
		assertTrue(screen().contains("User     ===>") && screen().contains("Password ===>"));
		GridTextField user = field(USER);
		assertEquals(USER, user.getPos());
		assertTrue(user.isWritable() && user.isSelected());
		// Focus moves asynchronously, so it is polled rather than asserted at once.
		waitFor("focus on the user field", () -> onEdt(() -> user.isFocusOwner()));
	}

	/** Types the user, presses Tab and types the password where the cursor went, then presses Enter. */
	private void logonWithTab(String user, String password) throws Exception {
		type(USER, user);
		// A Tab key press with no text, sent at the user field.
		keys(d, USER, "", KeyEvent.VK_TAB, 0);
		GridTextField pw = field(USER + 80);
		// Tab must move the selection from the user field to the password field at USER + 80.
		assertTrue(onEdt(() -> pw.isWritable() && pw.isSelected() && !field(USER).isSelected()));
		type(USER + 80, password);
		assertTrue(key("[enter]"));
		assertTrue(screen(), screen().contains("Hello " + user + ", you are logged on."));
	}

	@Test
	public void logonEnterErrorAndPf3() throws Exception {
		connect(url("tn3270"));
		logonWithTab("alice", "pw1");
		// F3 pressed in a field goes through the keyboard map to processScreen("[pf3]")
		keys(d, CMD, "", KeyEvent.VK_F3, 0);
		assertTrue(screen(), screen().contains("Welcome. Please log on."));
		// Enter on the logon screen with no user typed brings the prompt for a user name.
		assertTrue(key("[enter]"));
		assertTrue(screen(), screen().contains("Enter a user name, then press Enter."));
	}

	private void assertRefused(String url, String message) throws Exception {
		try {
			connect(url);
			fail("connected to " + url);
		} catch (ResourceException ex) {
			// TerminalPanel shows the message, then the message of the cause
			String shown = ex.getMessage() + (ex.getCause() == null ? "" : " : " + ex.getCause().getMessage());
			assertTrue(shown, shown.contains(message));
		}
		// A refused connection must leave no connection utility set on the display.
		assertNull(d.getTerminalConnectionUtility());
	}

	@Test
	public void connectionErrors() throws Exception {
		// An unknown scheme, a string with no scheme, a port with nothing listening, and a licence
		// refusal each give their own message.
		assertRefused(url("foo"), "foo: unsupported protocol");
		assertRefused("localhost", "localhost:Illegal URL");
		// freePort gives a port with no listener, so the socket connection fails.
		int free = TestSupport.freePort();
		assertRefused("tn3270://localhost:" + free, "Cannot connect to localhost:" + free);
		// With the license server pointed at the test server, even the working URL must be
		// refused.
		d.setLicenseServer("localhost:" + server.getPort());
		assertRefused(url("tn3270"), "Licence refused");
	}

	@Test
	public void unknownCommandWarnsAndUrlReachesListener() throws Exception {
		connect(url("tn3270"));
		logon("alice");
		type(CMD, "FOO");
		assertTrue(key("[enter]"));
		// Exactly one warning, so logging on raised none of its own.
		assertEquals(1, warnings.size());
		assertEquals("Unknown command: FOO", ((DatedWarning) warnings.get(0)).getWarning().getMessage());
		// The warning carries the URL of the session it came from.
		assertEquals(url("tn3270"), ((DatedWarning) warnings.get(0)).getUrl());
		// The URL command makes the host send an extra URL, which reaches the listener unchanged.
		type(CMD, "URL http://localhost/doc.html");
		assertTrue(key("[enter]"));
		assertEquals(Arrays.asList("http://localhost/doc.html"), urls);
	}

	@Test
	public void retriesOfAConnectionInAnIllegalStateEnd() throws Exception {
		connect(url("tn3270"));
		AtomicBoolean busy = new AtomicBoolean();
		onEdt(() -> {
			// Wraps execute so that it throws IllegalStateException while busy is set and
			// otherwise behaves as the inherited method.
			TerminalConnectionUtility stuck = new TerminalConnectionUtility(d,
					(AbstractTerminalManagedConnectionFactory) d.getManagedConnectionFactory()) {
				boolean execute(int sens, int timeOut) throws ResourceException {
					if (busy.get())
						throw new javax.resource.spi.IllegalStateException("busy");
					return super.execute(sens, timeOut);
				}
			};
			// first runs while busy is still false, so this setup call goes through before the
			// utility replaces the display's one.
			stuck.first(5000);
			d.setTerminalConnectionUtility(stuck);
		});
		busy.set(true);
		// With busy set, keys and strings must each return false instead of retrying without end.
		assertFalse(key("[read]"));
		assertFalse(key("[enter]"));
		assertFalse(onEdt(() -> d.processString("x")));
	}

	@Test
	public void printKeySendsScreenToPrintListener() throws Exception {
		connect(url("tn3270"));
		// The print key returns false; its effect is a single print event holding the screen text.
		assertFalse(key("[print]"));
		assertEquals(1, printed.size());
		assertTrue(printed.get(0).toString().contains("Welcome. Please log on."));
	}

	@Test
	public void printer3270PrintsJobOfItsTerminal() throws Exception {
		connect(url("tn3270"));
		logon("alice");
		// as TerminalPanel.setupConnectionState starts the printer of the terminal
		String dev = d.getDeviceName();
		// The printer is bound to the terminal's own device by the @ prefix on its name and uses
		// the terminal's charset.
		Printer3270 p = new Printer3270("localhost:" + server.getPort(), "@" + dev, d.getCharSet());
		p.setPrinterFont(new Font("Monospaced", Font.PLAIN, 12));
		List<Object> states = Collections.synchronizedList(new ArrayList<Object>());
		// PRINTING changes are collected; one job must give true, then false.
		p.addPropertyChangeListener(Printer3270.PRINTING, e -> states.add(e.getNewValue()));
		p.startPrinter();
		try {
			long since = System.currentTimeMillis();
			type(CMD, "PRINT");
			assertTrue(key("[enter]"));
			assertTrue(screen(), screen().contains("Screen sent to printer @" + dev));
			assertTrue(TestSupport.printedText(since).contains("Hello alice, you are logged on."));
			// Polled until the job has gone through both states and the printer has stopped
			// receiving.
			waitFor("printer ready", () -> states.equals(Arrays.asList(true, false)) && !p.isReceiving());
			assertTrue(p.isRunning());
			assertNull(p.getException());
		} finally {
			p.stopPrinter();
		}
		try {
			// An empty address must be rejected by startPrinter with IllegalArgumentException.
			new Printer3270("", "@" + dev, null).startPrinter();
			fail("started without an address");
		} catch (IllegalArgumentException ex) {
			// expected
		}
	}

	@Test
	public void telnetOpensSpecialInputAndEchoes() throws Exception {
		connect(url("telnet"));
		// Telnet opens a special input dialog, polled because it appears after connecting.
		waitFor("special input dialog", () -> onEdt(() -> d.getSpecialInputDialog() != null
				&& d.getSpecialInputDialog().isVisible()));
		assertTrue(screen(), screen().contains("line mode"));
		// In line mode the text and Enter go through processString, and the host echoes the text
		// back.
		assertTrue(onEdt(() -> d.processString("hello[enter]")));
		assertTrue(screen(), screen().contains("stand-in host: you typed \"hello\""));
	}

	@Test
	public void tnvipVideoModeInputFieldAtCursor() throws Exception {
		// Video mode is set before connecting.
		d.setVideoMode(true);
		connect(url("tnvip"));
		GridTextField f = field(USER);
		assertEquals(USER, f.getPos());
		// In video mode the input field at USER is 16 columns wide, writable and selected.
		assertEquals(16, f.getLen());
		assertTrue(f.isWritable() && f.isSelected());
		// The same Tab logon as under tn3270 must then work.
		logonWithTab("bob", "pw");
	}

	@Test
	public void refreshKeepsScreenAndDisconnectionGreysFields() throws Exception {
		connect(url("tn3270"));
		String before = screen();
		Object list = onEdt(() -> d.getGTFList());
		// [read] refreshes without changing anything: both the screen text and the very same field
		// list object must stay.
		assertFalse(key("[read]"));
		assertEquals(before, screen());
		assertSame(list, onEdt(() -> d.getGTFList()));
		List<Object> states = new ArrayList<Object>();
		// Registered before disconnection to record that exactly one false is fired.
		d.addPropertyChangeListener("connState", e -> states.add(e.getNewValue()));
		onEdt(() -> d.disconnection());
		assertEquals(Arrays.asList(Boolean.FALSE), states);
		assertNull(d.getTerminalConnectionUtility());
		// Keys after disconnection return false.
		assertFalse(key("[enter]"));
		GridTextField label = field(2 * 80 + 1);
		// The field at 2 * 80 + 1 takes the grid's foreground darkened once disconnected.
		assertEquals(d.getGridLayer().getForeground().darker(), label.getForeground());
	}
}
