/*
 * Exercises preference panels and PrefsModel directly, with no terminal connection: the keyboard
 * map panel under real key events and its confirmation dialog, the emulation and connection panels
 * writing back to the model, and a PrefsModel stored to a file and read back by a second one.
 * Swing work runs on the event thread through onEdt; the keyboard panel is shown in a frame that
 * tearDown disposes. Files go into a TemporaryFolder so each test starts from an empty directory.
 * Buttons and texts are found by the strings of UIConstant's resource loader, the same strings the
 * UI shows.
 */
package zenvizo.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenvizo.jwt.TestSupport.find;
import static zenvizo.jwt.TestSupport.labelled;
import static zenvizo.jwt.TestSupport.onEdt;
import static zenvizo.jwt.TestSupport.texts;
import static zenvizo.jwt.TestSupport.waitFor;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvizo.ui.DoubleArrayCombo;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;

/** The preference jobs: keyboard map, emulation and AS/400 settings, and prefs kept across starts. */
public class PreferencesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only by keyboardPanel; stays null in tests that show no frame.
	 */
	private JFrame frame;

	@After
	public void tearDown() throws Exception {
		if (frame != null)
			EventQueue.invokeAndWait(frame::dispose);
	}

	/** A keyboard map panel over m, shown so that its key field gets key events. */
	private KeyboardMapPanel keyboardPanel(PrefsModel m) throws Exception {
		// The frame is kept in the field so tearDown disposes it even when an assertion fails.
		return onEdt(() -> {
			KeyboardMapPanel p = new KeyboardMapPanel(m);
			frame = new JFrame();
			frame.add(p);
			frame.pack();
			frame.setVisible(true);
			return p;
		});
	}

	private static String ui(String key) {
		return UIConstant.UIResLoader.getResourceString(key);
	}

	/** Selects the row, presses the keys in the key field, then Assign (later: it may block). */
	private static void assign(KeyboardMapPanel p, int row, int mods, int code) throws Exception {
		onEdt(() -> {
			// The selected row chooses the function, and the KEY_PRESSED event with mods and code
			// is the key the field records for it.
			find(p, JTable.class, null).setRowSelectionInterval(row, row);
			JTextField f = find(p, JTextField.class, null);
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
		});
		// Assign is found by its resource label and clicked later, since it may open a
		// confirmation dialog that blocks.
		TestSupport.clickLater(find(p, AbstractButton.class, labelled(ui("Preferences.label84"))));
	}

	/** Checks that the confirmation names the key and the functions, then presses button (null: closes it). */
	private static void answer(String button) throws Exception {
		// Waits for any showing JDialog, so the confirmation must be the only dialog open.
		JDialog d = TestSupport.window("the confirmation", JDialog.class, null);
		onEdt(() -> {
			// The two resource strings, joined by a newline, are a format pattern filled with F1,
			// F1 and F2 for the key and the two functions involved.
			String t = texts(d), f = ui("Preferences.label82") + "\n" + ui("Preferences.label83");
			assertTrue(t, t.contains(String.format(f, "F1", "F1", "F2")));
			if (button == null)
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			else
				find(d, AbstractButton.class, labelled(button)).doClick();
		});
		// Waits until the dialog is gone so the map is read only after the answer has taken
		// effect.
		waitFor("the dialog to close", () -> !d.isShowing());
	}

	private static Map keyMap(PrefsModel m) throws Exception {
		// The key map lives in a volatile property of the model and is read on the event thread.
		return onEdt(() -> (Map) m.getVolatileProperty("userKeyboardMap"));
	}

	@Test
	public void keyboardMapAssignsAKey() throws Exception {
		PrefsModel m = new PrefsModel();
		KeyboardMapPanel p = keyboardPanel(m);
		// The entry key _17_75 is made of the codes of VK_CONTROL (17) and VK_K (75).
		assign(p, 27, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_K); // Clear
		// Polled, because the Assign click runs later on the event thread.
		waitFor("Ctrl+K on Clear", () -> "[clear]".equals(keyMap(m).get("_17_75")));
		// F1 (VK_F1 is 112) keeps its [pf1] entry, so assigning one key leaves the others alone.
		assertEquals("[pf1]", keyMap(m).get("_112"));
		assertEquals("Ctrl+K", onEdt(() -> find(p, JTextField.class, null).getText()));
	}

	@Test
	public void keyboardMapConfirmsTakingAKeyInUse() throws Exception {
		PrefsModel m = new PrefsModel();
		KeyboardMapPanel p = keyboardPanel(m);
		assign(p, 1, 0, KeyEvent.VK_F1); // F1 is on PF1; give it to PF2
		// Cancel leaves F1 on [pf1].
		answer(ui("UIFactory.labelCancel"));
		assertEquals("[pf1]", keyMap(m).get("_112"));
		assign(p, 1, 0, KeyEvent.VK_F1);
		// Closing the confirmation without a button also leaves F1 on [pf1].
		answer(null);
		assertEquals("[pf1]", keyMap(m).get("_112"));
		assign(p, 1, 0, KeyEvent.VK_F1);
		// Only the confirming button moves F1 to [pf2].
		answer(ui("Preferences.label86"));
		assertEquals("[pf2]", keyMap(m).get("_112"));
		// After the move no key maps to [pf1] any more.
		assertFalse(keyMap(m).containsValue("[pf1]"));
	}

	@Test
	public void emulationPanelWritesVideoModeAndAcs() throws Exception {
		PrefsModel m = new PrefsModel();
		// Set before the panel is built so that its controls show these values from the start.
		m.setProperty("videoMode", "true");
		m.setProperty("acsProcessing", "vt100");
		onEdt(() -> {
			EmulationPrefsPanel p = new EmulationPrefsPanel(m);
			DoubleArrayCombo acs = find(p, DoubleArrayCombo.class, null);
			// Combo items are String arrays whose element 1 is the value stored in acsProcessing.
			assertEquals("vt100", ((String[]) acs.getSelectedItem())[1]);
			JCheckBox video = find(p, JCheckBox.class, null);
			assertTrue(video.isSelected());
			video.doClick();
			acs.setSelectedIndex(1);
		});
		// Read after onEdt returns: the panel writes to the model at once, with no apply step.
		assertEquals("false", m.getProperty("videoMode"));
		assertEquals("ascii", m.getProperty("acsProcessing"));
	}

	@Test
	public void as400CheckBoxTogglesTheKeyMapUnderTn3270() throws Exception {
		PrefsModel m = new PrefsModel();
		// A tn3270 URL is set first; the AS/400 box is checked under this protocol.
		m.setProperty("connectionURL", "tn3270://localhost:3270");
		onEdt(() -> {
			JCheckBox as400 = find(new ConnectionPrefsPanel(m, true, false), JCheckBox.class, labelled(ui("Preferences.label38")));
			assertFalse(as400.isSelected());
			as400.doClick();
			assertEquals("true", m.getProperty("as400"));
			// Checking the box sets both as400 and the keyMap resource path; unchecking it sets
			// keyMap back to the empty string.
			assertEquals("zenvizo/connector/convert/keys.as400.ser", m.getProperty("keyMap"));
			as400.doClick();
		});
		assertEquals("false", m.getProperty("as400"));
		assertEquals("", m.getProperty("keyMap"));
	}

	/** The model as Terminal.main builds it: file, "jeem." prefix, name, command-line session. */
	private static PrefsModel terminalModel(File file, Properties session) {
		// The third argument names jeem.properties, the same file name that
		// preferencesDialogKeepsCommandLineValues writes into the temporary folder.
		PrefsModel m = new PrefsModel(file, null, new String[] {"jeem.properties"});
		m.setPrefix("jeem.");
		m.setName("JeemPrefs");
		m.setSessionProperties(session);
		return m;
	}

	@Test
	public void storedSettingsSurviveARestart() throws Exception {
		File f = new File(tmp.getRoot(), "my.properties");
		Properties session = new Properties();
		session.setProperty("userName", "bob"); // -n bob, not stored
		PrefsModel m = terminalModel(f, session);
		m.setProperty("userName", m.getProperty("userName")); // TerminalPanel copies every key
		m.setProperty("jbfontsize", "14");
		HashMap keys = new HashMap();
		keys.put("_17_75", "[clear]");
		m.setVolatileProperty("userKeyboardMap", keys);
		m.setHashMapValue("userKeyboardMap", keys); // as TerminalPanel.getPrefsModel before store
		// store writes the file; the session value of userName must stay out of it even though it
		// was set on the model.
		m.store();
		// A second model over the same file, with an empty session, plays the next start: it sees
		// only what store wrote.
		PrefsModel next = terminalModel(f, new Properties());
		assertEquals("14", next.getProperty("jbfontsize"));
		// The keyboard map comes back as a map equal to the stored one.
		assertEquals(keys, next.getHashMapValue("userKeyboardMap"));
		// userName came only from the session, so the next start does not see it.
		assertNull(next.getProperty("userName"));
	}

	@Test
	public void preferencesDialogKeepsCommandLineValues() throws Exception {
		File f = tmp.newFile("jeem.properties");
		// The file stores userName alice under the jeem. prefix, while the session gives bob.
		Files.write(f.toPath(), "jeem.userName=alice\n".getBytes("ISO-8859-1"));
		Properties session = new Properties();
		session.setProperty("userName", "bob");
		PrefsModel m = terminalModel(f, session);
		List<Object> users = new ArrayList<>();
		// Records the new value of every userName change, to check that none carries the file's
		// value.
		m.addPropertyChangeListener("userName", e -> users.add(e.getNewValue()));
		onEdt(() -> {
			TerminalPreferences p = new TerminalPreferences(m, m, null, 1); // prsetup
			// Toggles the first check box found so that applyChange writes back a changed model.
			find(p.getContentPane(), JCheckBox.class, null).doClick();
			p.applyChange();
			p.dispose();
		});
		// After applying, the session value still takes precedence over the stored one.
		assertEquals("bob", m.getProperty("userName"));
		// TerminalPanel gives each event's value to the display (setUser): it must be the session one.
		assertFalse(users.toString(), users.contains("alice"));
	}
}
