/*
 * Stand-in for the terminal connector's TerminalRecordUtility (zenvizo.connector.cci, the maker's
 * JCA resource adapter). Not the real adapter.
 */
package zenvizo.connector.cci;

import zenvizo.connector.TerminalIndexedRecord;
import zenvizo.connector.TerminalMetaData;

/**
 * Typed access to a record's metadata.
 */
public class TerminalRecordUtility {
	public static TerminalMetaData getMetaData(TerminalIndexedRecord record) {
		return (TerminalMetaData) record.getMetaData();
	}
}
