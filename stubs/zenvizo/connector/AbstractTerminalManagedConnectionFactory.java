/*
 * Stand-in for the terminal connector's AbstractTerminalManagedConnectionFactory (zenvizo.connector,
 * the maker's JCA resource adapter for tn3270, tnvip, telnet and the acp/http/https gateway). This
 * stand-in reaches the stand-in host server (zenvizo.standin.StandInServer) over plain TCP.
 */
package zenvizo.connector;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * The settings of a terminal session. They are read each time a connection is opened, so the
 * factory can be changed after createConnectionFactory(). The stand-in runs standalone only: its
 * connection factory opens connections itself, without a connection manager.
 */
public abstract class AbstractTerminalManagedConnectionFactory implements ManagedConnectionFactory {
	private static final long serialVersionUID = 1L;
	private String connectionURL, userName, password, screenType, debug, licenseServer;
	private final HashMap<String, Object> properties = new HashMap<String, Object>();
	private transient PrintWriter logWriter;

	public void setConnectionURL(String url) {
		connectionURL = url;
	}

	String getConnectionURL() {
		return connectionURL;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	String getPassword() {
		return password;
	}

	/** The terminal type, such as IBM-3278-2-E, DKU7107D, VT320 or IBM-3287-1 (a printer). */
	public void setScreenType(String screenType) {
		this.screenType = screenType;
	}

	boolean isPrinter() {
		return screenType != null && screenType.startsWith("IBM-3287");
	}

	/** The trace target, file:name#level; the connection writes its trace to that file. */
	public void setDebug(String debug) {
		this.debug = debug;
	}

	String getDebug() {
		return debug;
	}

	/** The licence server to ask before connecting; null or "" for none. */
	public void setLicenseServer(String licenseServer) {
		this.licenseServer = licenseServer;
	}

	String getLicenseServer() {
		return licenseServer;
	}

	/** The screen-qualifier repository: ignored, the stand-in has no screen recognition. */
	public void setRepository(String repository) {
	}

	/** Sets a named property (videoMode, waitConnection, classLoader, forcedCycle...). */
	public void putSpecificProperty(String key, Object value) {
		properties.put(key, value);
	}

	/** The value of a named property; IllegalArgumentException when it was never set. */
	public Object getSpecificProperty(String key) {
		if (!properties.containsKey(key)) {
			throw new IllegalArgumentException(key + ": no such property");
		}
		return properties.get(key);
	}

	Object property(String key) {
		return properties.get(key);
	}

	/**
	 * The settings sent to the host when a connection opens (null values left out); the connection
	 * adds protocol, user and password.
	 */
	Map<String, String> sessionSettings() {
		Map<String, String> m = new HashMap<String, String>();
		put(m, "screenType", screenType);
		Object video = properties.get("videoMode");
		put(m, "videoMode", video == null ? null : video.toString());
		return m;
	}

	static void put(Map<String, String> m, String key, String value) {
		if (value != null) {
			m.put(key, value);
		}
	}

	public Object createConnectionFactory() throws ResourceException {
		return new TerminalConnectionFactory(this);
	}

	/** The manager is not used: connections are opened directly. */
	public Object createConnectionFactory(ConnectionManager manager) throws ResourceException {
		return createConnectionFactory();
	}

	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info)
			throws ResourceException {
		throw new NotSupportedException("The stand-in connector runs standalone only");
	}

	public ManagedConnection matchManagedConnections(Set set, Subject subject, ConnectionRequestInfo info) {
		return null;
	}

	public void setLogWriter(PrintWriter writer) {
		logWriter = writer;
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}
}
