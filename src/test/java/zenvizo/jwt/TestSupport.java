package zenvizo.jwt;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

import zenvizo.standin.StandInServer;

/**
 * What the tests share: the stand-in server on a free local port, the Swing event thread, waiting
 * for a condition, and the text of the PDF that the default CUPS PDF printer writes.
 */
public class TestSupport {
	public static StandInServer startServer() {
		return StandInServer.start(0, "admin", "secret");
	}

	/** Runs the call on the event thread and returns its result. */
	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception ex) {
					result.set(ex);
				}
			}
		});
		if (result.get() instanceof Exception)
			throw (Exception) result.get();
		return (T) result.get();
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
					Process p = new ProcessBuilder("pdftotext", f.getPath(), "-").start();
					InputStream in = p.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					p.waitFor();
					f.delete();
					return out.toString("UTF-8");
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("nothing was printed");
	}
}
