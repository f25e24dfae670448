package zenvizo.jwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTConnectionManagementHomeAcpStub;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.server.system.jwt.JWTUserManagementHomeAcpStub;
import zenvizo.standin.StandInServer;
import zenvizo.ui.JBMenuBar;
import zenvizo.ui.OldStyleToolBar;
import zenvizo.ui.SimpleFilter;
import zenvizo.ui.grid.GridTextField;

/**
 * What the tests share: the stand-in server on a free local port and its stored data, the Swing event
 * thread, finding components and windows, waiting for a condition, other JVMs, and the text of the PDF
 * that the default CUPS PDF printer writes.
 */
public class TestSupport {
	/** Screen offsets (24x80) of the stand-in host's logon user field and of its session command field. */
	public static final int USER = 5 * 80 + 15, CMD = 4 * 80 + 14;

	public static StandInServer startServer() {
		return StandInServer.start(0, "admin", "secret");
	}

	/** Stores the connection HOST1 (device GW01) and the user bob/pw allowed to use it, as the administration does. */
	public static void storeUserAndConnection(StandInServer server) throws Exception {
		String base = "acp://localhost:" + server.getPort() + "/jwt/";
		JWTUser admin = new JWTUser("admin", "secret", 2);
		JWTConnection cnx = new JWTConnection("HOST1");
		cnx.setUrl("tn3270://localhost:" + server.getPort());
		cnx.setDevice("GW01");
		cnx.setScreen("IBM-3278-2");
		new JWTConnectionManagementHomeAcpStub(base + "JWTConnection").create().createConnection(admin, cnx);
		JWTUser bob = new JWTUser("bob", "pw", 0);
		bob.getConnections().add("HOST1");
		new JWTUserManagementHomeAcpStub(base + "JWTUsers").create().createUser(admin, bob);
	}

	/** A step run on the event thread that returns nothing. */
	public interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the call on the event thread (at once when already on it) and returns its result; fails
	 * when it still runs after 30 seconds (a modal dialog it opened).
	 */
	public static <T> T onEdt(final Callable<T> call) throws Exception {
		if (EventQueue.isDispatchThread())
			return call.call();
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch done = new CountDownLatch(1);
		EventQueue.invokeLater(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				error.set(t);
			} finally {
				done.countDown();
			}
		});
		if (!done.await(30, TimeUnit.SECONDS))
			throw new AssertionError("still running on the event thread");
		if (error.get() instanceof Exception)
			throw (Exception) error.get();
		if (error.get() != null)
			throw (Error) error.get();
		return result.get();
	}

	public static void onEdt(Step step) throws Exception {
		onEdt(() -> {
			step.run();
			return null;
		});
	}

	public static void click(AbstractButton... buttons) throws Exception {
		onEdt(() -> {
			for (AbstractButton b : buttons)
				b.doClick();
		});
	}

	/** Clicks later, for the commands that open a modal dialog. */
	public static void clickLater(AbstractButton b) {
		EventQueue.invokeLater(b::doClick);
	}

	/** Every component of type in c (c included, the items of menus too), in tree order. */
	public static <T> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : children)
			found.addAll(all(k, type));
		return found;
	}

	/** The first component of type in c (see all) that meets cond (null: any), looked up on the event thread; or null. */
	public static <T> T find(Component c, Class<T> type, Predicate<? super T> cond) {
		try {
			return onEdt(() -> {
				for (T t : all(c, type))
					if (cond == null || cond.test(t))
						return t;
				return null;
			});
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** The condition that a button or a label shows text. */
	public static Predicate<Component> labelled(String text) {
		return k -> text.equals(k instanceof AbstractButton ? ((AbstractButton) k).getText()
				: k instanceof JLabel ? ((JLabel) k).getText() : null);
	}

	/** The texts of the labels and text components in c, one a line. */
	public static String texts(Component c) {
		StringBuilder b = new StringBuilder();
		for (Component k : all(c, Component.class))
			if (k instanceof JLabel || k instanceof JTextComponent)
				b.append(k instanceof JLabel ? ((JLabel) k).getText() : ((JTextComponent) k).getText()).append('\n');
		return b.toString();
	}

	/** Waits for a showing window of type that meets cond (null: any); the last one Window.getWindows() lists. */
	public static <T extends Window> T window(String what, Class<T> type, Predicate<? super T> cond) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(what, () -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && (cond == null || cond.test(type.cast(w))))
					found.set(type.cast(w));
			return found.get() != null;
		}));
		return found.get();
	}

	/** Clicks b later (it may open a modal dialog) and returns the new window of type that shows. */
	public static <T extends Window> T open(Class<T> type, AbstractButton b) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		clickLater(b);
		return window(type.getSimpleName(), type, k -> !before.contains(k));
	}

	/** Picks file in the file chooser that b opens, with the filter of that extension when given ("*": all files). */
	public static void choose(AbstractButton b, File file, String ext) throws Exception {
		JDialog d = open(JDialog.class, b);
		onEdt(() -> {
			JFileChooser fc = find(d, JFileChooser.class, null);
			if ("*".equals(ext))
				fc.setFileFilter(fc.getAcceptAllFileFilter());
			for (FileFilter f : fc.getChoosableFileFilters())
				if (f instanceof SimpleFilter && ((SimpleFilter) f).getExtension().equals(ext))
					fc.setFileFilter(f);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		onEdt(() -> null); // the action goes on once the chooser has closed
	}

	/** The menu item of key in the terminal's menu bar. */
	public static JMenuItem item(TerminalPanel p, String key) {
		return ((JBMenuBar) p.menubar).getMenuItem(key);
	}

	/** The toolbar button of key. */
	public static AbstractButton tool(TerminalPanel p, String key) {
		return ((OldStyleToolBar) p.toolBar).getTool(key);
	}

	/** The terminal's screen text. */
	public static String screen(TerminalPanel p) throws Exception {
		return onEdt(() -> p.getTerminalDisplay().getGridLayer().getFormatedScreenBuffer());
	}

	/** A local port where nothing listens. */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Sends key events to the field at pos of d, as the keyboard does: typed text, then a key press (keyCode 0: none). */
	public static void keys(TerminalDisplay d, int pos, String text, int keyCode, int modifiers) throws Exception {
		onEdt(() -> {
			GridTextField f = d.getGridLayer().getFieldAtPos(pos);
			for (char c : text.toCharArray())
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			if (keyCode != 0)
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** Runs Terminal.main with args; the panel of the terminal window it shows, or null. */
	public static TerminalPanel startTerminal(final String... args) throws Exception {
		final List<Window> before = Arrays.asList(Window.getWindows());
		return onEdt(new Callable<TerminalPanel>() {
			public TerminalPanel call() {
				Terminal.main(args);
				for (Window w : Window.getWindows())
					if (!before.contains(w) && "TERMINAL_FRAME".equals(w.getName()) && w.isShowing())
						return (TerminalPanel) ((JFrame) w).getContentPane();
				return null;
			}
		});
	}

	/** Waits up to ten seconds for the condition; fails the test when it never holds. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(cond.call()))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Starts main of the class in a JVM of its own (for what ends with System.exit). */
	public static Process java(Class<?> main, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java")
				.toString(), "-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** The output of the process, once it has ended (within a minute). */
	public static String output(Process pr) throws Exception {
		InputStream in = pr.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		if (!pr.waitFor(60, TimeUnit.SECONDS))
			throw new AssertionError("still running: " + out);
		return out.toString("UTF-8");
	}

	/** The text of the first PDF printed after the given time, waiting up to 30 seconds for it. */
	public static String printedText(long since) throws Exception {
		File dir = new File(System.getProperty("user.home"), "PDF");
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File f = files[i];
				if (f.getName().endsWith(".pdf") && f.lastModified() >= since - 1000 && f.length() > 0) {
					Thread.sleep(500);
					String text = output(new ProcessBuilder("pdftotext", f.getPath(), "-").start());
					f.delete();
					return text;
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("nothing was printed");
	}
}
