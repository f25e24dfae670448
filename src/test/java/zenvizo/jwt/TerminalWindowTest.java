/*
 * Starts the standalone terminal window through TestSupport.startTerminal, using a preference file
 * in a fresh temporary directory and a StandInServer as host. It then checks connecting, the
 * keyboards, clipboard, printing, warnings, the HTML pane and exit through menus, toolbar buttons
 * and dialogs. start writes the preference file unless given null, and records the panel and frame
 * in fields that the helpers and tearDown use. tearDown stops the 3270 printer, disconnects,
 * disposes every window, waits until no Printer3270 run thread is left, then stops the server and
 * empties the directory. The exit test runs the nested ExitRun in its own JVM because exiting ends
 * with System.exit.
 */
package zenvizo.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenvizo.jwt.TestSupport.CMD;
import static zenvizo.jwt.TestSupport.USER;
import static zenvizo.jwt.TestSupport.click;
import static zenvizo.jwt.TestSupport.clickLater;
import static zenvizo.jwt.TestSupport.find;
import static zenvizo.jwt.TestSupport.java;
import static zenvizo.jwt.TestSupport.labelled;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.output;
import static zenvizo.jwt.TestSupport.printedText;
import static zenvizo.jwt.TestSupport.texts;
import static zenvizo.jwt.TestSupport.waitFor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvizo.standin.StandInServer;
import zenvizo.ui.PresentationPane;
import zenvizo.ui.grid.GridTextField;

/**
 * The jobs of the standalone terminal window, started by Terminal.main (with -propfile pointing
 * to a temporary file) against the stand-in host, and driven through its menus, toolbar and
 * dialogs.
 */
public class TerminalWindowTest {
	private StandInServer server;
	private File dir;
	private JFrame frame;
	private TerminalPanel p;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// A new directory for each test. tearDown deletes the files directly in it and then the
		// directory.
		dir = Files.createTempDirectory("jwt").toFile();
	}

	@After
	public void tearDown() throws Exception {
		// p is null when a test fails before start, or when the test never called start.
		if (p != null)
			onEdt(() -> {
				p.stopPrn3270();
				p.disconnection();
			});
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		// Waiting here stops a printer thread from this test being counted by printers() in the
		// next test.
		waitFor("printers stopped", () -> printers() == 0);
		server.stop();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	private String url(String protocol) {
		return protocol + "://localhost:" + server.getPort();
	}

	/** Writes the preference file (unless props is null) and runs Terminal.main; finds its window. */
	private TerminalPanel start(String url, String props, String... options) throws Exception {
		File f = new File(dir, "jeem.properties");
		// A null props leaves any existing file untouched, so settings stored by an earlier run
		// are read back. With "" the file holds only the askprn line.
		if (props != null)
			Files.write(f.toPath(), ("jeem.askprn=false\n" + props).getBytes("ISO-8859-1"));
		List<String> args = new ArrayList<String>(Arrays.asList("-propfile", f.getPath(), "-u", url));
		args.addAll(Arrays.asList(options));
		p = TestSupport.startTerminal(args.toArray(new String[0]));
		assertNotNull("no terminal window", p);
		// The cast assumes the panel sits directly in a JFrame; any other top-level window makes
		// it throw.
		frame = (JFrame) p.getTopLevelAncestor();
		return p;
	}

	private JMenuItem item(String key) {
		return TestSupport.item(p, key);
	}

	private AbstractButton tool(String key) {
		return TestSupport.tool(p, key);
	}

	private void connect() throws Exception {
		// A plain click is used, so the connection is expected to be complete when it returns. The
		// status text serves as the failure message.
		click(item("connect"));
		assertTrue(status(), p.isConnected());
	}

	private String status() throws Exception {
		// Reads the first text component found under the status area.
		return onEdt(() -> find(p.status, JTextComponent.class, null).getText());
	}

	private String screen() throws Exception {
		return TestSupport.screen(p);
	}

	private void key(int pos, String text, int keyCode, int modifiers) throws Exception {
		// pos is a screen position such as USER or CMD from TestSupport. A keyCode of 0 types the
		// text without a final key, as copyAndCut relies on.
		TestSupport.keys(p.getTerminalDisplay(), pos, text, keyCode, modifiers);
	}

	private void logon() throws Exception {
		key(USER, "alice", KeyEvent.VK_ENTER, 0);
		assertTrue(screen(), screen().contains("Hello alice, you are logged on."));
	}

	private void command(String command) throws Exception {
		key(CMD, command, KeyEvent.VK_ENTER, 0);
	}

	/** Disconnects from the menu, confirming. */
	private void disconnect() throws Exception {
		// The confirmation is modal, so a blocking click would never return. clickLater leaves the
		// thread free to answer it.
		clickLater(item("disconnect"));
		answer("Warning", "Close");
		waitFor("disconnected", () -> onEdt(() -> !p.isConnected()));
	}

	/** Waits for the showing window of that title. */
	private static Window window(String title) throws Exception {
		// Only Dialog and Frame titles are compared. Any other window maps to null and never
		// matches.
		return TestSupport.window("window " + title, Window.class,
				w -> title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null));
	}

	/** Presses the button of that text in the dialog of that title; returns the dialog's texts. */
	private static String answer(String title, String button) throws Exception {
		Window w = window(title);
		// The texts are read before the click, since the window closes afterwards.
		String text = onEdt(() -> texts(w));
		click(find(w, AbstractButton.class, labelled(button)));
		waitFor(title + " closed", () -> onEdt(() -> !w.isShowing()));
		return text;
	}

	/** The showing virtual keyboard key of that command in c, or null. */
	private static AbstractButton keyButton(Component c, String command) {
		// The isShowing test skips keys of a keyboard that is built but hidden. find returns null
		// when no key matches.
		return find(c, AbstractButton.class, b -> b.isShowing() && command.equals(b.getActionCommand()));
	}

	/** The running receive threads of 3270 printers. */
	private static long printers() {
		// Counts live threads whose stack contains Printer3270.run at any depth. One entry per
		// thread means each receiving printer counts once.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s).anyMatch(
				e -> e.getClassName().equals(Printer3270.class.getName()) && e.getMethodName().equals("run"))).count();
	}

	@Test
	public void startShowsWindowAndTakesOptions() throws Exception {
		String trace = new File(dir, "t.tr").getPath();
		// -n, -p, -s and -lic end up as userName, password, service and licenseServer in
		// connPrefs. The -dbg value is stored with a "file:" prefix.
		start(url("tn3270"), "", "-n", "bob", "-p", "pw", "-s", "svc", "-lic", "rmi://localhost:1/zenvizoLicense",
				"-dbg", trace + "#7");
		assertEquals("Zenvizo Web Terminal", frame.getTitle());
		List<String> menus = onEdt(() -> {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < p.menubar.getMenuCount(); i++)
				l.add(p.menubar.getMenu(i).getText());
			return l;
		});
		assertEquals(Arrays.asList("File", "Edit", "Tools", "Options", "3270 Printer", "Help", "Debug"), menus);
		assertTrue(onEdt(() -> p.toolBar.isShowing() && tool("connect").isEnabled() && !tool("disconnect").isEnabled()
				&& p.status.isShowing() && !p.termScroller.isShowing()
				&& find(frame, PresentationPane.class, Component::isShowing) != null));
		assertEquals("bob", p.connPrefs.getProperty("userName"));
		assertEquals("pw", p.connPrefs.getProperty("password"));
		assertEquals("svc", p.connPrefs.getProperty("service"));
		assertEquals("rmi://localhost:1/zenvizoLicense", p.connPrefs.getProperty("licenseServer"));
		assertEquals("file:" + trace + "#7", p.connPrefs.getProperty("debug"));
		assertEquals("bob", p.getTerminalDisplay().getUser());
		assertTrue(p._debug_);
		// a bad option prints the usage and exits with -2
		Process pr = java(Terminal.class, "-zz");
		String out = output(pr);
		assertEquals(out, 254, pr.exitValue());
		assertTrue(out, out.contains("unknown option or argument -zz") && out.contains("Usage : jwt"));
	}

	@Test
	public void connectAndDisconnectFromMenus() throws Exception {
		start(url("tn3270"), "");
		connect();
		assertEquals("Connected - tn3270 - localhost:" + server.getPort(), status());
		assertTrue(screen(), screen().contains("Welcome. Please log on."));
		assertTrue(onEdt(() -> p.termScroller.isShowing() && find(frame, PresentationPane.class, Component::isShowing) == null
				&& !item("connect").isEnabled() && item("disconnect").isEnabled()));
		clickLater(item("disconnect"));
		// Cancel on the warning keeps the session open, as the next check shows.
		assertTrue(answer("Warning", "Cancel").contains("A session is still open with host localhost"));
		assertTrue(onEdt(() -> p.isConnected()));
		disconnect();
		assertEquals("Disconnected", status());
		assertTrue(onEdt(() -> !p.termScroller.isShowing() && find(frame, PresentationPane.class, Component::isShowing) != null
				&& item("connect").isEnabled() && !item("disconnect").isEnabled()));
	}

	@Test
	public void connectionErrorShowsAlertWithCause() throws Exception {
		// A free port has no listener, so the connection attempt fails.
		int free = TestSupport.freePort();
		start("tn3270://localhost:" + free, "");
		clickLater(item("connect"));
		String alert = answer("Connection error", "OK");
		assertTrue(alert, alert.contains("Cannot connect to localhost:" + free) && alert.contains("Cause : "));
		assertTrue(status(), status().startsWith("Connection error : Cannot connect to localhost:" + free));
		assertTrue(onEdt(() -> !p.isConnected() && item("connect").isEnabled()));
	}

	@Test
	public void keysAndVirtualKeyboard() throws Exception {
		start(url("tn3270"), "");
		connect();
		logon();
		// F3 from the command line, after logon, goes back to the welcome screen.
		key(CMD, "", KeyEvent.VK_F3, 0);
		assertTrue(screen(), screen().contains("Welcome. Please log on."));
		// Options > Show keyboard: the keyboard is bound, in the terminal window
		click(item("showkbd"));
		assertEquals("Hide keyboard", item("showkbd").getText());
		click(keyButton(frame, "[pf5]"));
		assertTrue(screen(), screen().contains("PF5 pressed: no function on this screen."));
		// unbound: the keyboard moves to its own dialog
		click(tool("bindkbd"));
		Window kbd = window("Zenvizo Web Terminal Keyboard");
		assertNull(keyButton(frame, "[pf7]"));
		click(keyButton(kbd, "[pf7]"));
		assertTrue(screen(), screen().contains("PF7 pressed: no function on this screen."));
		click(tool("bindkbd"));
		assertFalse(onEdt(() -> kbd.isShowing()));
		assertNotNull(keyButton(frame, "[enter]"));
	}

	@Test
	public void tnvipHas7107Keyboard() throws Exception {
		start(url("tnvip"), "");
		click(item("showkbd"));
		assertNotNull(keyButton(frame, "[break]"));
		assertNull(keyButton(frame, "[pf13]"));
		connect();
		click(keyButton(frame, "[pf2]"));
		assertTrue(screen(), screen().contains("PF2 pressed: no function on this screen."));
		// an emulation change (from the preferences) swaps the keyboard
		onEdt(() -> p.connPrefs.setProperty("emul", "3270"));
		assertNotNull(keyButton(frame, "[pf13]"));
		assertNull(keyButton(frame, "[break]"));
	}

	@Test
	public void saveScreenWritesScreenText() throws Exception {
		start(url("tn3270"), "");
		connect();
		// Ctrl+W is the accelerator of Save screen.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK), item("savescreen").getAccelerator());
		String expected = screen();
		File out = new File(dir, "screen.txt");
		TestSupport.choose(item("savescreen"), out, null);
		// Saving may finish after the click returns, so the test polls until the file holds
		// exactly the screen text captured before.
		waitFor("screen saved", () -> out.isFile() && new String(Files.readAllBytes(out.toPath())).equals(expected));
		assertTrue(expected.contains("Welcome. Please log on."));
	}

	/** Drags the mouse over the cells first to last of the one-row field at pos; waits for its focus. */
	private void drag(int pos, int first, int last) throws Exception {
		GridTextField f = onEdt(() -> p.getTerminalDisplay().getGridLayer().getFieldAtPos(pos));
		onEdt(() -> {
			// cw is the pixel width of one cell. For example, a field 70 px wide with 10 cells
			// gives cw = 7, and the +1 puts each point inside its cell. The y value is the
			// vertical middle.
			int cw = f.getWidth() / f.getLen(), y = f.getHeight() / 2, b = InputEvent.BUTTON1_DOWN_MASK;
			f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED, 0, b, first * cw + 1, y, 1, false, MouseEvent.BUTTON1));
			f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_DRAGGED, 0, b, last * cw + 1, y, 0, false, MouseEvent.BUTTON1));
			f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_RELEASED, 0, 0, last * cw + 1, y, 1, false, MouseEvent.BUTTON1));
		});
		waitFor("focus on the field", () -> onEdt(() -> f.isFocusOwner()));
	}

	private static Object clipboard() throws Exception {
		// Reads the system clipboard as text and throws if it holds no string.
		return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void copyAndCutTheSelectionOfAField() throws Exception {
		start(url("tn3270"), "");
		connect();
		// Position 161 (2 * 80 + 1). Cells 0 to 6 select seven characters, which must be
		// "Welcome".
		drag(2 * 80 + 1, 0, 6);
		click(item("copy"));
		assertEquals("Welcome", clipboard());
		key(USER, "alice", 0, 0);
		// Cells 0 to 2 of the typed "alice" are "ali". Cut removes them and leaves "ce", trimmed
		// of its padding.
		drag(USER, 0, 2);
		click(item("cut"));
		assertEquals("ali", clipboard());
		assertEquals("ce", onEdt(() -> p.getTerminalDisplay().getGridLayer().getFieldAtPos(USER).getText().trim()));
	}

	@Test
	public void printScreenAndHostPrintOutput() throws Exception {
		start(url("tn3270"), "");
		connect();
		logon();
		// The timestamp limits printedText to output produced after this point.
		long since = System.currentTimeMillis();
		click(item("doprint"));
		assertTrue(printedText(since).contains("Hello alice, you are logged on."));
		// Alt+P: the host sends the screen back as print data
		since = System.currentTimeMillis();
		// Alt+P is sent with "XYZ" on the command line, and the host returns the screen as print
		// data.
		key(CMD, "XYZ", KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK);
		String printed = printedText(since);
		assertTrue(printed, printed.contains("Command ===> XYZ"));
	}

	@Test
	public void printerMenuParametersStartAndStop() throws Exception {
		start(url("tn3270"), "");
		connect();
		logon();
		click(item("prn3270param"));
		Window w = window("Zenvizo 3270 Printer");
		Printer3270Panel pp = find(w, Printer3270Panel.class, null);
		assertEquals("localhost:" + server.getPort(), pp.addrFld.getText());
		onEdt(() -> {
			// Characters are sent as KEY_TYPED events so the field's own key handling runs.
			// setText would not fire key listeners.
			for (char c : "PRN1".toCharArray())
				pp.luFld.dispatchEvent(new KeyEvent(pp.luFld, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
		assertEquals("PRN1", pp.luFld.getText());
		// The same item starts and stops the printer, and its text switches between "Stop printer"
		// and "Start printer".
		click(item("prn3270start"));
		assertEquals("Stop printer", item("prn3270start").getText());
		long since = System.currentTimeMillis();
		command("PRINT PRN1");
		assertTrue(screen(), screen().contains("Screen sent to printer PRN1."));
		assertTrue(printedText(since).contains("Hello alice, you are logged on."));
		click(item("prn3270start"));
		assertEquals("Start printer", item("prn3270start").getText());
		waitFor("printer stopped", () -> printers() == 0);
	}

	@Test
	public void oneAssociatedPrinterPerConnection() throws Exception {
		// jeem.startprn=true starts a printer with each connection.
		start(url("tn3270"), "jeem.startprn=true\n");
		connect();
		waitFor("printer started", () -> printers() > 0);
		// The pause gives a second printer time to appear before the count is checked to be
		// exactly one.
		Thread.sleep(500);
		assertEquals(1, printers());
		logon();
		long since = System.currentTimeMillis();
		command("PRINT");
		String printed = printedText(since);
		assertTrue(printed, printed.contains("Hello alice, you are logged on."));
		disconnect();
		waitFor("printer stopped", () -> printers() == 0);
	}

	@Test
	public void warningsListDetailAndDeleteAll() throws Exception {
		start(url("tn3270"), "");
		connect();
		logon();
		// The Warnings item stays disabled until a warning arrives. The unknown command FOO
		// produces one.
		assertFalse(item("warning").isEnabled());
		command("FOO");
		assertEquals("Warnings received: see Tools > Warnings", status());
		assertTrue(item("warning").isEnabled());
		// the list and the detail are modal dialogs (JBPrefs)
		clickLater(item("warning"));
		Window list = window("Warnings");
		// Opening the list clears the status text.
		assertEquals("", status());
		JTable table = find(list, JTable.class, null);
		assertEquals(1, table.getRowCount());
		assertEquals("Unknown command: FOO", table.getValueAt(0, 2));
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		clickLater(find(list, AbstractButton.class, labelled("View")));
		// The detail dialog has an empty title. It shows the message and the connection URL.
		String text = answer("", "OK");
		assertTrue(text, text.contains("Unknown command: FOO") && text.contains(url("tn3270")));
		click(find(list, AbstractButton.class, labelled("Delete all")));
		assertEquals(0, table.getRowCount());
		assertFalse(item("warning").isEnabled());
		// Closes the list itself after Delete all has emptied it and disabled the menu item.
		answer("Warnings", "OK");
	}

	@Test
	public void extraUrlOpensHtmlPane() throws Exception {
		File page = new File(dir, "page.html");
		Files.write(page.toPath(), "<html><body>Extra page</body></html>".getBytes("ISO-8859-1"));
		String address = page.toURI().toURL().toString();
		start(url("tn3270"), "");
		connect();
		logon();
		command("URL " + address);
		// The URL command opens the page in an HTMLComponent inside a split pane.
		assertTrue(onEdt(() -> p.splitComp != null && p.splitComp.isShowing() && p.htmlComp.isShowing()));
		assertEquals(address, p.htmlComp.getHTMLPane().getPage().toString());
		// Unbind: the page goes to its own window, the terminal takes the whole centre again
		HTMLComponent html = p.htmlComp;
		// The UNBIND button moves the page to its own window and hides the split.
		click(find(html, AbstractButton.class, b -> HTMLComponent.UNBIND.equals(b.getActionCommand())));
		assertTrue(onEdt(() -> !p.splitComp.isShowing() && html.isShowing() && html.getTopLevelAncestor() != frame));
		// a new URL opens the pane again, and disconnecting closes it
		command("URL " + address);
		// A second URL builds a new HTMLComponent instead of reusing the unbound one.
		assertTrue(onEdt(() -> p.splitComp.isShowing() && p.htmlComp != html));
		disconnect();
		assertTrue(onEdt(() -> !p.splitComp.isShowing() && find(frame, PresentationPane.class, Component::isShowing) != null));
	}

	@Test
	public void exitAsksWhileConnectedAndStoresSettings() throws Exception {
		// ExitRun gets the temporary directory and the server URL. Exit value 0 means the
		// application's own exit ran, not ExitRun's fallback exit of 3.
		Process pr = java(ExitRun.class, dir.getPath(), url("tn3270"));
		String out = output(pr);
		assertTrue(out, out.contains("declined: connected true, showing true"));
		assertEquals(out, 0, pr.exitValue());
		// the next start reads the stored settings back: font size, keyboard shown
		start(url("tn3270"), null);
		assertEquals("15", p.presPrefs.getProperty("jbfontsize"));
		assertEquals(15, p.getTerminalDisplay().getFontSize());
		assertNotNull(keyButton(frame, "[enter]"));
	}

	/** Run in its own JVM, as exit() ends with System.exit: declines the exit, then confirms it. */
	public static class ExitRun {
		public static void main(String[] args) {
			try {
				// The instance is built outside JUnit, so setUp never runs. dir comes from the
				// arguments, and the URL points at the server started by the calling test.
				TerminalWindowTest t = new TerminalWindowTest();
				t.dir = new File(args[0]);
				t.start(args[1], "");
				t.connect();
				// Font size 15 and the shown keyboard are the settings the exit must store.
				t.p.presPrefs.setProperty("jbfontsize", "15");
				click(t.item("showkbd"));
				clickLater(t.item("exit"));
				// Cancel declines the exit, so the session stays connected and the frame stays
				// shown, as the printed line reports.
				answer("Warning", "Cancel");
				System.out.println("declined: connected " + t.p.isConnected() + ", showing " + t.frame.isShowing());
				// closing the window asks again (AppCloser); confirming stores the settings and exits
				EventQueue.invokeLater(() -> t.frame.dispatchEvent(new WindowEvent(t.frame, WindowEvent.WINDOW_CLOSING)));
				answer("Warning", "Close");
				// Confirming should end the JVM during this pause. If it does not, "no exit" is
				// printed and the exit value becomes 3.
				Thread.sleep(20000);
				System.out.println("no exit");
			} catch (Throwable ex) {
				ex.printStackTrace(System.out);
			}
			// Reached after any exception or after the pause. The value 3 tells it apart from the
			// application's exit status 0.
			System.exit(3);
		}
	}
}
