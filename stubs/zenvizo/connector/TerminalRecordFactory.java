/*
 * Stand-in for the terminal connector's TerminalRecordFactory (zenvizo.connector, the maker's JCA
 * resource adapter). Not the real adapter.
 */
package zenvizo.connector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * Makes the records of a connection: PrinterIndexedRecords for a printer, TerminalIndexedRecords
 * otherwise.
 */
public class TerminalRecordFactory implements RecordFactory {
	private final boolean printer;

	TerminalRecordFactory(boolean printer) {
		this.printer = printer;
	}

	public IndexedRecord createIndexedRecord(String name) {
		TerminalIndexedRecord r = printer ? new PrinterIndexedRecord() : new TerminalIndexedRecord();
		r.setRecordName(name);
		return r;
	}

	public MappedRecord createMappedRecord(String name) throws ResourceException {
		throw new NotSupportedException("No mapped records");
	}
}
