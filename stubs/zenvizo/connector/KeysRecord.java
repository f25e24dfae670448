/*
 * Stand-in for the terminal connector's KeysRecord (zenvizo.connector, the maker's JCA resource
 * adapter). Not the real adapter.
 */
package zenvizo.connector;

/**
 * Raw keystrokes to send: one String of text mixed with bracket tokens, such as "ls[enter]".
 */
public class KeysRecord extends TerminalIndexedRecord {
	private static final long serialVersionUID = 1L;

	public KeysRecord() {
	}
}
