/*
 * Stand-in for the terminal connector's PrinterIndexedRecord (zenvizo.connector, the maker's JCA
 * resource adapter): a piece of a print job. Not the real adapter.
 */
package zenvizo.connector;

/**
 * One String per print line; the last record of a job is flagged end-of-job.
 */
public class PrinterIndexedRecord extends TerminalIndexedRecord {
	private static final long serialVersionUID = 1L;
	private boolean endOfJob;

	public PrinterIndexedRecord() {
	}

	/** True on the last record of a print job. */
	public boolean isEndOfJob() {
		return endOfJob;
	}

	public void setEndOfJob(boolean endOfJob) {
		this.endOfJob = endOfJob;
	}
}
