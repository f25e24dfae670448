/*
 * Stand-in for the web browser that loads the JWT applets (TerminalApplet, AdministrationApplet,
 * Printer3270Applet): it gives an applet its parameters, code base and context and shows it in a frame.
 */
package zenvizo.standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Launches an applet: {@code AppletLauncher <appletClass> <codeBaseURL> [name=value ...]}. The applet
 * gets the parameters (names match in any letter case; width and height size the frame, default
 * 800x600), the code base, which is also the document base, and a context whose showDocument only
 * logs the URL and target. init() and start() are called, then the frame shows the applet; closing
 * the frame calls stop() and destroy().
 */
public class AppletLauncher implements AppletStub, AppletContext {
	/** The launched applet. */
	public final Applet applet;
	/** The frame showing the applet. */
	public JFrame frame;
	private final URL codeBase;
	private final Map<String,String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private volatile boolean active;

	private AppletLauncher(Applet applet, URL codeBase, String[] params) {
		this.applet = applet;
		this.codeBase = codeBase;
		for (String param : params) {
			int eq = param.indexOf('=');
			if (eq > 0) this.params.put(param.substring(0, eq), param.substring(eq + 1));
		}
	}

	/**
	 * Launches an applet in this process, as the browser would, and returns once it is shown and started.
	 * @param appletClass the applet class name
	 * @param codeBase the code base URL
	 * @param params name=value parameters
	 * @return the launcher, which holds the applet and its frame
	 */
	public static AppletLauncher launch(String appletClass, String codeBase, String... params) throws Exception {
		final AppletLauncher launcher = new AppletLauncher((Applet)Class.forName(appletClass).newInstance(),
				new URL(codeBase), params);
		launcher.applet.setStub(launcher);
		launcher.applet.init();
		Runnable show = () -> {
			JFrame frame = new JFrame(appletClass);
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					launcher.active = false;
					launcher.applet.stop();
					launcher.applet.destroy();
				}
			});
			frame.getContentPane().add(launcher.applet);
			frame.setSize(launcher.size("width", 800), launcher.size("height", 600));
			frame.setVisible(true);
			launcher.frame = frame;
		};
		if (EventQueue.isDispatchThread()) show.run();
		else EventQueue.invokeAndWait(show);
		launcher.active = true;
		launcher.applet.start();
		return launcher;
	}

	private int size(String name, int def) {
		try {
			return Integer.parseInt(params.get(name));
		}
		catch (NumberFormatException ex) {
			return def;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: AppletLauncher <appletClass> <codeBaseURL> [name=value ...]");
			System.exit(1);
		}
		String[] params = new String[args.length - 2];
		System.arraycopy(args, 2, params, 0, params.length);
		final AppletLauncher launcher = launch(args[0], args[1], params);
		// closing the page ends the browser, with any window the applet opened
		EventQueue.invokeLater(() -> launcher.frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		}));
	}

	// AppletStub

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	/** Only logs the URL and the target. */
	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " target " + target);
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
