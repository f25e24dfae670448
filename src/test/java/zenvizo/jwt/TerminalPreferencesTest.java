/*
 * Starts the standalone terminal through TestSupport.startTerminal, with -propfile pointing into a
 * JUnit temporary folder and a StandInServer as host, then drives its preference dialogs, font
 * menus, toolbar, VT input dialog, about box and debug menu through the same buttons a user would
 * press. Each test calls start first. start records the panel in a field that the helpers and
 * tearDown read. UI texts are looked up through the resource loaders, so the tests follow whatever
 * labels the bundles hold. Swing state is read and changed inside onEdt calls. tearDown
 * disconnects, disposes every window and restores the Metal look and feel, because UIManager is
 * global and one test switches it to Motif.
 */
package zenvizo.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenvizo.jwt.TestSupport.click;
import static zenvizo.jwt.TestSupport.choose;
import static zenvizo.jwt.TestSupport.clickLater;
import static zenvizo.jwt.TestSupport.find;
import static zenvizo.jwt.TestSupport.labelled;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.open;
import static zenvizo.jwt.TestSupport.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvizo.standin.StandInServer;
import zenvizo.ui.DebugPreferences;
import zenvizo.ui.GeneralPreferences;
import zenvizo.ui.JBSplashScreen;
import zenvizo.ui.grid.GridBackground;
import zenvizo.ui.util.UIConstant;

/**
 * The preference, font, toolbar, VT input, about and debug jobs of the standalone terminal, run
 * through Terminal.main (with -propfile on a temporary file) against the stand-in server.
 */
public class TerminalPreferencesTest {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so property files,
	 * saved preferences and records never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private File props;
	private TerminalPanel panel;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Only the path is chosen here; this code never creates the file before Terminal.main
		// receives it.
		props = new File(tmp.getRoot(), "jeem.properties");
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			// panel stays null when a test fails before start assigns it, so the disconnect is
			// skipped in that case.
			if (panel != null)
				panel.getTerminalDisplay().disconnection();
			for (Window w : Window.getWindows())
				w.dispose();
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		});
		// The server is stopped after the windows are gone, so the terminal's disconnect still
		// reaches a live host.
		server.stop();
	}

	private String url(String protocol) {
		return protocol + "://localhost:" + server.getPort();
	}

	/** Runs Terminal.main with -propfile and args and returns the panel of the frame it shows. */
	private TerminalPanel start(String... args) throws Exception {
		// The -propfile pair comes first and the caller's arguments follow, so start("-u", u)
		// passes ["-propfile", path, "-u", u].
		List<String> a = new ArrayList<String>(Arrays.asList("-propfile", props.getPath()));
		a.addAll(Arrays.asList(args));
		panel = TestSupport.startTerminal(a.toArray(new String[0]));
		assertNotNull("no terminal window", panel);
		return panel;
	}

	private AbstractButton item(String key) {
		return TestSupport.item(panel, key);
	}

	private AbstractButton tool(String key) {
		return TestSupport.tool(panel, key);
	}

	private static String ui(String key) {
		return UIConstant.UIResLoader.getResourceString(key);
	}

	/** The field that follows the label with that text. */
	private static <T extends Component> T field(Container c, String label, Class<T> type) {
		// Finds the label by its text and returns the component added right after it in the same
		// parent. This relies on each label directly preceding its field. A label that is the last
		// child makes get throw, and a field of another type makes cast throw.
		JLabel l = find(c, JLabel.class, labelled(label));
		List<Component> row = Arrays.asList(l.getParent().getComponents());
		return type.cast(row.get(row.indexOf(l) + 1));
	}

	private static void press(Container c, String button) throws Exception {
		click(find(c, AbstractButton.class, labelled(button)));
	}

	private String screen() throws Exception {
		return TestSupport.screen(panel);
	}

	private void connect(String shown) throws Exception {
		// clickLater keeps the test thread free while the connection is made. waitFor then polls
		// until the panel reports a connection and the expected text is on screen.
		clickLater(item("connect"));
		waitFor("the connection", () -> panel.isConnected() && screen().contains(shown));
	}

	@Test
	public void prefsDialogChangesFontColoursLookAndFeelToolbarAndKeyboard() throws Exception {
		start("-u", url("tn3270"));
		TerminalPreferences d = open(TerminalPreferences.class, item("prefs"));
		JTabbedPane tabs = onEdt(() -> find(d, JTabbedPane.class, null));
		assertEquals(7, (int) onEdt(() -> tabs.getTabCount())); // no Debug tab outside debug mode
		assertEquals(-1, (int) onEdt(() -> tabs.indexOfTab(ui("Preferences.title12"))));
		Container fonts = onEdt(() -> (Container) tabs.getComponentAt(tabs.indexOfTab(ui("Preferences.title1"))));
		Container pres = onEdt(() -> (Container) tabs.getComponentAt(tabs.indexOfTab(ui("Preferences.title10"))));
		Container conn = onEdt(() -> (Container) tabs.getComponentAt(tabs.indexOfTab(ui("Preferences.title7"))));
		// All edits are made in one event-thread block before Apply. The device name set on the
		// Connection tab must survive alongside the font and presentation changes.
		onEdt(() -> {
			// a connection field edited in the same dialog must not undo the presentation edits
			field(conn, ui("Preferences.label24"), JTextField.class).setText("DEV42");
			field(fonts, ui("Preferences.fontSize"), JComboBox.class).setSelectedItem("16");
			find(fonts, AbstractButton.class, labelled(ui("Preferences.bold"))).doClick();
			find(pres, AbstractButton.class, labelled(ui("Preferences.label16"))).doClick(); // Motif
			find(pres, AbstractButton.class, labelled(ui("Preferences.label19"))).doClick(); // toolbar off
			find(pres, AbstractButton.class, labelled(ui("Preferences.label20"))).doClick(); // keyboard on
		});
		// open clicks the foreground colour button and returns the JDialog that holds the
		// JColorChooser.
		JDialog colours = open(JDialog.class, find(fonts, AbstractButton.class, labelled(ui("Preferences.fgcolor"))));
		onEdt(() -> find(colours, JColorChooser.class, null).setColor(new Color(0xFFFF00)));
		// The chooser dialog's OK label comes from the look and feel's UIManager strings, not from
		// the application bundle.
		press(colours, UIManager.getString("ColorChooser.okText"));
		// Apply commits the changes but leaves the dialog open, which the isShowing check below
		// confirms. OK then closes it.
		press(d, ui("UIFactory.labelApply"));
		TerminalDisplay disp = panel.getTerminalDisplay();
		// Only the style and size were changed, so the expected font reuses the display's current
		// family name.
		assertEquals(new Font(disp.getFont().getName(), Font.BOLD, 16), disp.getFont());
		assertEquals(new Color(0xFFFF00), disp.getForeground());
		assertEquals("DEV42", disp.getDeviceName());
		assertEquals("Motif", UIManager.getLookAndFeel().getID());
		assertNull(panel.toolBar.getParent());
		assertTrue(onEdt(() -> panel.getKeyboardComponent().isShowing()));
		assertTrue(d.isShowing());
		press(d, ui("UIFactory.labelOK"));
		assertFalse(d.isShowing());
		// After OK the foreground is stored in the preferences model as six hex digits with no
		// prefix.
		assertEquals("FFFF00", panel.getPrefsModel().getProperty("fgcolor"));
	}

	@Test
	public void eachPrefsCommandOpensItsOwnTab() throws Exception {
		// The -dbg option with a trace path and "#1" turns on debug mode, which is what makes the
		// trprefs command exist.
		start("-u", url("acp") + "/chan", "-dbg", new File(tmp.getRoot(), "trace").getPath() + "#1");
		String[][] cmds = {{"connectprefs", "title7"}, {"fontprefs", "title1"}, {"prsetup", "title2"},
				{"userprefs", "title33"}, {"trprefs", "title12"}};
		for (String[] c : cmds) {
			// Some commands exist only on the toolbar, so the toolbar button is used when no menu
			// item has that key.
			AbstractButton b = item(c[0]) != null ? item(c[0]) : tool(c[0]);
			GeneralPreferences d = open(GeneralPreferences.class, b);
			// trprefs opens a DebugPreferences dialog and the others a TerminalPreferences. Each
			// shows exactly one tab, titled with its own resource.
			assertEquals(c[0].equals("trprefs") ? DebugPreferences.class : TerminalPreferences.class, d.getClass());
			JTabbedPane tabs = onEdt(() -> find(d, JTabbedPane.class, null));
			assertEquals(c[0], 1, (int) onEdt(() -> tabs.getTabCount()));
			assertEquals(c[0], ui("Preferences." + c[1]), onEdt(() -> tabs.getTitleAt(0)));
			if (c[0].equals("userprefs"))
				onEdt(() -> field(d, ui("Preferences.label46"), JTextField.class).setText("carol"));
			if (c[0].equals("trprefs"))
				press(d, ui("Preferences.traceOn")); // on with -dbg: now off
			press(d, ui("UIFactory.labelOK"));
			// Closing may finish after the click returns, so the loop waits before opening the
			// next dialog.
			waitFor(c[0] + " to close", () -> !d.isShowing());
		}
		// The user name and debug flag are checked after the loop, since each takes effect only
		// when its dialog's OK is pressed.
		assertEquals("carol", panel.getTerminalDisplay().getUser());
		assertFalse(panel.getTerminalDisplay().getDebugFlag());
	}

	@Test
	public void connectionPrefsChangeTheNextConnection() throws Exception {
		// Port 1 makes the starting URL point away from the server. Only the port typed into the
		// dialog can make the later connection succeed.
		start("-u", "tn3270://localhost:1");
		TerminalPreferences d = open(TerminalPreferences.class, item("connectprefs"));
		onEdt(() -> {
			field(d, ui("Preferences.label32"), JTextField.class).setText("" + server.getPort());
			field(d, ui("Preferences.label24"), JTextField.class).setText("DEV42");
			field(d, ui("Preferences.label35"), JComboBox.class).setSelectedItem("IBM-3278-3-E");
		});
		press(d, ui("UIFactory.labelOK"));
		// The stored URL keeps the protocol and host and takes the new port, so it equals
		// url("tn3270").
		assertEquals(url("tn3270"), panel.connPrefs.getProperty("connectionURL"));
		connect("STAND-IN HOST");
		assertTrue(screen(), screen().contains("device DEV42"));
		// The IBM-3278-3-E model chosen above yields a display of 32 lines.
		assertEquals(32, panel.getTerminalDisplay().getLines());
	}

	@Test
	public void switchingToTnvipRebuildsTheKeyboard() throws Exception {
		start("-u", url("tn3270"));
		TerminalPreferences d = open(TerminalPreferences.class, item("connectprefs"));
		// This is the first JComboBox in the dialog, and index 2 is the TNVIP entry.
		onEdt(() -> find(d, JComboBox.class, null).setSelectedIndex(2)); // TNVIP
		press(d, ui("UIFactory.labelOK"));
		// Choosing TNVIP stores emulation "7107", and the keyboard is rebuilt with a [break] key
		// that the 3270 keyboard lacks.
		assertEquals("7107", panel.connPrefs.getProperty("emul"));
		assertNotNull("7107 keyboard", find(panel.getKeyboardComponent(), AbstractButton.class,
				b -> "[break]".equals(b.getActionCommand())));
	}

	@Test
	public void saveAndOpenPreferenceFiles() throws Exception {
		start();
		click(item("s4")); // 16
		File saved = new File(tmp.getRoot(), "saved");
		// choose drives the file chooser. The saved file gets ".properties" appended, and its keys
		// carry the "jeem." prefix.
		choose(item("saveprefs"), saved, null);
		String text = new String(Files.readAllBytes(new File(saved.getPath() + ".properties").toPath()), "ISO-8859-1");
		assertTrue(text, text.contains("jeem.jbfontsize=16"));
		File other = new File(tmp.getRoot(), "other.properties");
		// Written as ISO-8859-1, the default encoding of Java properties files.
		Files.write(other.toPath(), "jeem.jbfontsize=20\njeem.jbfontstyle=bold\n".getBytes("ISO-8859-1"));
		choose(item("openprefs"), other, null);
		assertEquals(20, panel.getTerminalDisplay().getFontSize());
		assertEquals(Font.BOLD, panel.getTerminalDisplay().getFontStyle());
		// Opening a file also makes it the model's current properties file, so later saves go
		// there.
		assertEquals(other, panel.getPrefsModel().getPropertiesFile());
	}

	@Test
	public void fontMenusZoomAndToolbarToggle() throws Exception {
		start();
		TerminalDisplay disp = panel.getTerminalDisplay();
		// The menu's resource value is a '|'-separated list. The split uses "\\|" because a bare |
		// is regex alternation, and the first entry is taken as a font family.
		String name = panel.getMenuItems().get("jbfontnameMenu").toString().split("\\|")[0];
		onEdt(() -> {
			item("s3").doClick();
			item("bold").doClick();
			item(name).doClick();
		});
		// Item s3 sets size 14, so the expected font is bold at 14 points in the chosen family.
		assertEquals(new Font(name, Font.BOLD, 14), disp.getFont());
		assertTrue(item("s3").isSelected() && item("bold").isSelected() && item(name).isSelected());
		// Zoom steps by one point: 14 becomes 15. No size item matches 15, so "other" becomes the
		// selected size item.
		click(tool("zoomin"));
		assertEquals(15, disp.getFontSize());
		assertTrue(item("other").isSelected());
		// Two zoom-outs from 15 give 13.
		click(tool("zoomout"), tool("zoomout"));
		assertEquals(13, disp.getFontSize());
		assertNotNull(panel.toolBar.getParent());
		assertEquals(UIConstant.JWTResLoader.getResourceString("hidebarName"), item("showbar").getText());
		// showbar removes the toolbar from its parent and switches its own text between the hide
		// and show names. A second click puts the toolbar back.
		click(item("showbar"));
		assertNull(panel.toolBar.getParent());
		assertEquals(UIConstant.JWTResLoader.getResourceString("showbarName"), item("showbar").getText());
		click(item("showbar"));
		assertNotNull(panel.toolBar.getParent());
	}

	@Test
	public void vtInputAppliesAndTransmits() throws Exception {
		start("-u", url("telnet"));
		connect("line mode");
		TerminalDisplay disp = panel.getTerminalDisplay();
		// A telnet line-mode connection opens the special input dialog without any user action, so
		// the test waits for it to show.
		waitFor("special input", () -> onEdt(() -> disp.getSpecialInputDialog().isShowing()));
		JDialog d = disp.getSpecialInputDialog();
		JTextArea text = onEdt(() -> find(d, JTextArea.class, null));
		onEdt(() -> text.setText("hi"));
		press(d, ui("UIFactory.labelApply"));
		// Apply shows the text after the host's "$ " prompt without sending it.
		assertTrue(screen(), screen().contains("$ hi"));
		onEdt(() -> {
			text.setCaretPosition(2);
			// With the caret at the end, Enter inserts the marker text "[enter]" instead of a line
			// break, as the next assertion shows.
			text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals("hi[enter]", text.getText());
		press(d, UIConstant.JWTResLoader.getResourceString("labelTransmit"));
		// Transmit sends the text, and the host echoes it back on screen.
		waitFor("the echo", () -> screen().contains("stand-in host: you typed \"hi\""));
		press(d, UIConstant.JWTResLoader.getResourceString("labelClose"));
		assertFalse(d.isShowing());
		assertTrue(item("vtinput").isEnabled());
		// Close only hides the dialog. The vtinput item stays enabled and shows the same dialog
		// object again.
		click(item("vtinput"));
		assertTrue(d.isShowing());
	}

	@Test
	public void aboutBoxShowsAndClosesOnClick() throws Exception {
		start();
		JBSplashScreen s = open(JBSplashScreen.class, item("about"));
		assertNotNull(find(s, JLabel.class, labelled(UIConstant.JWTResLoader.getResourceString("jwtName"))));
		onEdt(() -> {
			Component g = s.getGlassPane();
			// A click on the glass pane closes the splash. The dialog is disposed, not just
			// hidden, since isDisplayable turns false.
			g.dispatchEvent(new MouseEvent(g, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
		});
		assertFalse(s.isDisplayable());
	}

	@Test
	public void debugMenuSavesAndLoadsScreenRecordsAndTogglesGrid() throws Exception {
		start("-u", url("tn3270"), "-dbg", new File(tmp.getRoot(), "trace").getPath() + "#1");
		connect("STAND-IN HOST");
		File ser = new File(tmp.getRoot(), "logon.ser"), xml = new File(tmp.getRoot(), "session.xml");
		// With a null filter the dialog's initial filter applies, and it adds ".ser" to the name
		// "logon".
		choose(item("saverecord"), new File(tmp.getRoot(), "logon"), null); // the filter as the dialog opens
		assertTrue(onEdt(() -> panel.getTerminalDisplay().processString("bob[enter]")));
		assertTrue(screen(), screen().contains("Hello bob"));
		choose(item("saverecord"), new File(tmp.getRoot(), "session"), ".xml");
		File any = new File(tmp.getRoot(), "any.ser");
		// With the "*" filter the name is kept as typed, "any.ser". That record is saved after the
		// logon, so it holds the "Hello bob" screen.
		choose(item("saverecord"), any, "*");
		assertTrue(ser.isFile() && xml.isFile() && any.isFile());
		onEdt(() -> panel.disconnection());
		// Records load without a connection and show the terminal scroller again.
		choose(item("loadrecord"), ser, null);
		assertTrue(screen(), screen().contains("Welcome. Please log on."));
		assertTrue(panel.termScroller.isShowing());
		choose(item("loadrecord"), xml, null);
		assertTrue(screen(), screen().contains("Hello bob"));
		choose(item("loadrecord"), ser, null);
		choose(item("loadrecord"), any, null);
		assertTrue(screen(), screen().contains("Hello bob"));
		GridBackground gb = panel.getTerminalDisplay().getGridLayer().getGridBackground();
		boolean grid = gb.isShowingGrid(), limit = gb.isShowingFldLimit();
		// The grid flags are compared with their values before the clicks, so each click is
		// checked as a toggle whatever the starting state.
		click(item("showgrid"), item("showfldlimit"));
		assertEquals(!grid, gb.isShowingGrid());
		assertEquals(!limit, gb.isShowingFldLimit());
	}
}
