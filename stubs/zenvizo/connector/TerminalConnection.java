/*
 * Stand-in for the terminal connector's TerminalConnection (zenvizo.connector, the maker's JCA
 * resource adapter). It does not speak tn3270/tnvip/telnet: it opens one TCP connection to the
 * stand-in host server (zenvizo.standin.StandInServer) and exchanges serialized objects with it.
 */
package zenvizo.connector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Interaction;
import javax.resource.spi.CommException;

import zenvizo.util.URLParser;

/**
 * A terminal or printer session on the host of the factory's URL. Wire protocol: the connection
 * first sends the session settings (a Map of String), the host answers with the device name it
 * gave the session or with a ResourceException (refused); then each request is an
 * Object[]{operation ("send", "receive", "close"), Integer timeout in ms, record sent or null}
 * answered by an Object[]{new screen (TerminalIndexedRecord) or null, print data
 * (PrinterIndexedRecord) or null, warnings (ResourceWarning chain) or null}.
 */
public class TerminalConnection extends AbstractConnection {
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;
	private String deviceName;
	private final boolean printer;
	private TerminalIndexedRecord screen;
	private boolean closed;

	TerminalConnection(AbstractTerminalManagedConnectionFactory mcf, String user, String password)
			throws ResourceException {
		super(mcf.getDebug());
		printer = mcf.isPrinter();
		String url = mcf.getConnectionURL();
		String host;
		int port;
		Map<String, String> settings = mcf.sessionSettings();
		try {
			URLParser parser = new URLParser(url);
			String scheme = parser.getProtocol();
			host = parser.getHost();
			if (host.isEmpty()) {
				throw new MalformedURLException("no host: " + url);
			}
			port = parser.getPort() != -1 ? parser.getPort() : scheme.equals("acp") ? 2502
					: scheme.equals("http") ? 80 : scheme.equals("https") ? 443 : 23;
			settings.put("protocol", scheme);
		} catch (MalformedURLException ex) {
			closeTrace();
			throw resourceException(new ResourceException(url + ": bad connection URL", "-500"), ex);
		}
		AbstractTerminalManagedConnectionFactory.put(settings, "user", user);
		AbstractTerminalManagedConnectionFactory.put(settings, "password", password);
		Object wait = mcf.property("waitConnection");
		Object answer;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), wait instanceof Integer ? (Integer) wait : 10000);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
			out.writeObject(settings);
			out.flush();
			answer = in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			close();
			throw resourceException(new ResourceException("Cannot connect to " + host + ":" + port + ": "
					+ ex.getMessage(), "-500"), ex);
		}
		if (answer instanceof ResourceException) {
			close();
			throw (ResourceException) answer;
		}
		deviceName = (String) answer;
		trace("connected to " + url + " as " + deviceName + " " + settings.get("screenType"));
	}

	/** Sets ex as both the cause and the linked exception of rex. */
	static ResourceException resourceException(ResourceException rex, Exception ex) {
		rex.initCause(ex);
		rex.setLinkedException(ex);
		return rex;
	}

	String getDeviceName() {
		return deviceName;
	}

	boolean isPrinter() {
		return printer;
	}

	/** The last screen received, or null before the first. */
	TerminalIndexedRecord getScreen() {
		return screen;
	}

	void setScreen(TerminalIndexedRecord screen) {
		this.screen = screen;
	}

	/** Sends one request and returns the host's answer; a broken link is a CommException. */
	synchronized Object[] exchange(String operation, int timeout, Object record) throws ResourceException {
		if (closed) {
			throw new CommException("The connection to the host is closed", "-500");
		}
		Object answer;
		try {
			out.writeObject(new Object[] { operation, timeout, record });
			out.reset();
			out.flush();
			answer = in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			close();
			throw (CommException) resourceException(new CommException("Link to the host lost: " + ex.getMessage(),
					"-500"), ex);
		}
		if (answer instanceof ResourceException) {
			throw (ResourceException) answer;
		}
		return (Object[]) answer;
	}

	public Interaction createInteraction() throws ResourceException {
		if (closed) {
			throw new ResourceException("The connection is closed", "-500");
		}
		return new TerminalInteraction(this);
	}

	/** Ends the session and closes the link and the trace. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		trace("close");
		try {
			if (out != null) {
				out.writeObject(new Object[] { "close", 0, null });
				out.flush();
			}
		} catch (IOException ex) {
			// the link is already gone
		}
		try {
			socket.close();
		} catch (IOException ex) {
			// closing anyway
		}
		closeTrace();
	}
}
