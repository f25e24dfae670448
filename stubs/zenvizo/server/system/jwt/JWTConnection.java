/*
 * Stand-in for the application server's host connection value object (zenvizo.server.system.jwt),
 * passed by value between the administration client and the stand-in server.
 */
package zenvizo.server.system.jwt;

import java.io.Serializable;

/**
 * A named host connection: host URL (for example tn3270://host:23), device, screen type, character
 * set, key map, timings, flags, key bindings ("code:value") and credential maps.
 */
public class JWTConnection implements Serializable, Cloneable {
	private String name;
	private String url;
	private String device;
	private String screen;
	private String charset;
	private String keymap;
	private int readSpacing = 0;
	private int maxcnx = 1;
	private int waitConnection = 6000;
	private int timeoutWait = 500;
	private boolean uppercase;
	private boolean trim;
	private boolean fwdPrint;
	private boolean videoMode = true;
	private String[] keyBinding;
	private JWTCredentialMap[] credentialMap;

	/** @throws IllegalArgumentException for a null or blank name */
	public JWTConnection(String name) {
		setName(name);
	}

	public String getName() {
		return name;
	}

	/** @throws IllegalArgumentException for a null or blank name */
	public void setName(String name) {
		if (name == null || name.trim().length() == 0) throw new IllegalArgumentException("empty connection name");
		this.name = name;
	}

	/** The host URL; null or empty until the details are loaded. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getKeymap() {
		return keymap;
	}

	public void setKeymap(String keymap) {
		this.keymap = keymap;
	}

	public int getReadSpacing() {
		return readSpacing;
	}

	public void setReadSpacing(int readSpacing) {
		this.readSpacing = readSpacing;
	}

	public int getMaxcnx() {
		return maxcnx;
	}

	public void setMaxcnx(int maxcnx) {
		this.maxcnx = maxcnx;
	}

	public int getWaitConnection() {
		return waitConnection;
	}

	public void setWaitConnection(int waitConnection) {
		this.waitConnection = waitConnection;
	}

	public int getTimeoutWait() {
		return timeoutWait;
	}

	public void setTimeoutWait(int timeoutWait) {
		this.timeoutWait = timeoutWait;
	}

	public boolean getUppercase() {
		return uppercase;
	}

	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	public boolean getTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	public boolean getFwdPrint() {
		return fwdPrint;
	}

	public void setFwdPrint(boolean fwdPrint) {
		this.fwdPrint = fwdPrint;
	}

	public boolean getVideoMode() {
		return videoMode;
	}

	public void setVideoMode(boolean videoMode) {
		this.videoMode = videoMode;
	}

	/** Key bindings, each "code:value"; may be null. */
	public String[] getKeyBinding() {
		return keyBinding;
	}

	public void setKeyBinding(String[] keyBinding) {
		this.keyBinding = keyBinding;
	}

	/** The per-user device maps; may be null. */
	public JWTCredentialMap[] getJWTCredentialMap() {
		return credentialMap;
	}

	public void setJWTCredentialMap(JWTCredentialMap[] credentialMap) {
		this.credentialMap = credentialMap;
	}

	/** A deep copy: its key bindings and credential maps are copies too. */
	public Object clone() {
		try {
			JWTConnection cnx = (JWTConnection)super.clone();
			if (keyBinding != null) cnx.keyBinding = keyBinding.clone();
			if (credentialMap != null) {
				cnx.credentialMap = new JWTCredentialMap[credentialMap.length];
				for (int i = 0; i < credentialMap.length; i++) {
					cnx.credentialMap[i] = credentialMap[i] == null ? null : (JWTCredentialMap)credentialMap[i].clone();
				}
			}
			return cnx;
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError(ex);
		}
	}
}
