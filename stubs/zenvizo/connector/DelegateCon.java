/*
 * Stand-in for the terminal connector's DelegateCon (zenvizo.connector, the maker's JCA resource
 * adapter): public access to connector internals. Not the real adapter.
 */
package zenvizo.connector;

import java.io.PrintWriter;

import zenvizo.connector.data.ScreenQualifier;

/**
 * Static helpers on connections and records.
 */
public class DelegateCon {
	/** The connection's trace writer, null when it has none. */
	public static PrintWriter getDebugWriter(AbstractConnection con) {
		return con.getDebugWriter();
	}

	/** The device name the host gave the session. */
	public static String getDeviceName(TerminalConnection con) {
		return con.getDeviceName();
	}

	public static void setMetaData(TerminalIndexedRecord record, TerminalMetaData metaData) {
		record.setMetaData(metaData);
	}

	public static TerminalIndexedRecord createTerminalIndexedRecord() {
		return new TerminalIndexedRecord();
	}

	/** Forces the screen-qualifier cycle: ignored, the stand-in has no screen recognition. */
	public static void setCycle(TerminalRecordFactory rf, int cycle) {
	}

	/** The screen qualifier named name at index where: always null, the stand-in has no repository. */
	public static ScreenQualifier getScreenQualifier(TerminalConnection con, int where, String name) {
		return null;
	}
}
