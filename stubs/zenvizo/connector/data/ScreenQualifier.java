/*
 * Stand-in for the terminal connector's ScreenQualifier (zenvizo.connector.data, the maker's JCA
 * resource adapter). The stand-in has no screen-qualifier repository: it only loads and holds one.
 */
package zenvizo.connector.data;

import java.io.Serializable;

import zenvizo.connector.TerminalIndexedRecord;

/**
 * A recognised-screen template: a snapshot of the screen, the record to reply with and the grid
 * layout, each a TerminalIndexedRecord or null.
 */
public class ScreenQualifier implements Serializable {
	private static final long serialVersionUID = 1L;
	private TerminalIndexedRecord snapShot, replyRecord, gridRecord;

	public TerminalIndexedRecord getSnapShot() {
		return snapShot;
	}

	public void setSnapShot(TerminalIndexedRecord snapShot) {
		this.snapShot = snapShot;
	}

	public TerminalIndexedRecord getReplyRecord() {
		return replyRecord;
	}

	public void setReplyRecord(TerminalIndexedRecord replyRecord) {
		this.replyRecord = replyRecord;
	}

	public TerminalIndexedRecord getGridRecord() {
		return gridRecord;
	}

	public void setGridRecord(TerminalIndexedRecord gridRecord) {
		this.gridRecord = gridRecord;
	}
}
