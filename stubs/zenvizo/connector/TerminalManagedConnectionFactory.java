/*
 * Stand-in for the terminal connector's TerminalManagedConnectionFactory (zenvizo.connector, the
 * maker's JCA resource adapter): tn3270, tnvip, telnet and 3287 printer sessions, here served by the
 * stand-in host server (zenvizo.standin.StandInServer).
 */
package zenvizo.connector;

import java.util.Map;

/**
 * A direct terminal or printer session. The character set (a converter class name) and the key
 * map are session settings sent to the host; no conversion is done here.
 */
public class TerminalManagedConnectionFactory extends AbstractTerminalManagedConnectionFactory {
	private static final long serialVersionUID = 1L;
	private String deviceName, characterSet, keyMap, acsProcessing;

	public TerminalManagedConnectionFactory() {
	}

	/** The device (LU) to ask for; "@lu" for a printer associated with terminal lu; null or "" for any. */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setCharacterSet(String characterSet) {
		this.characterSet = characterSet;
	}

	public void setKeyMap(String keyMap) {
		this.keyMap = keyMap;
	}

	/** VT alternate character set handling: vt100, ascii or none. */
	public void setAcsProcessing(String acsProcessing) {
		this.acsProcessing = acsProcessing;
	}

	@Override
	Map<String, String> sessionSettings() {
		Map<String, String> m = super.sessionSettings();
		put(m, "deviceName", deviceName);
		put(m, "characterSet", characterSet);
		put(m, "keyMap", keyMap);
		put(m, "acsProcessing", acsProcessing);
		return m;
	}
}
