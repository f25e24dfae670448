/*
 * Stand-in for the terminal connector's Print (zenvizo.connector, the maker's JCA resource adapter):
 * print data that comes with a terminal exchange. Not the real adapter.
 */
package zenvizo.connector;

import java.io.Serializable;

/**
 * Print output of a terminal session (for example the screen printed by the [print] key).
 */
public class Print implements Serializable {
	private static final long serialVersionUID = 1L;
	private final PrinterIndexedRecord printRecord;

	Print(PrinterIndexedRecord printRecord) {
		this.printRecord = printRecord;
	}

	/** The printed lines. */
	public PrinterIndexedRecord getPrintRecord() {
		return printRecord;
	}
}
