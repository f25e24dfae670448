/*
 * Stand-in for the print server's configuration value object (zenvizo.printer), passed by value to
 * and from the stand-in server.
 */
package zenvizo.printer;

/** A print server configuration with setters. */
public class AdtPrintServerDef implements PrintServerConf {
	private String printer;
	private String printCommand;
	private String printFilter;
	private int retry;
	private int readTimeout;
	private String temporaryPath;
	private String connectionURL;
	private boolean debug;
	private String characterSet;
	private long lastModified;

	public AdtPrintServerDef() {
	}

	public String getPrinter() {
		return printer;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}

	public String getPrintCommand() {
		return printCommand;
	}

	public void setPrintCommand(String printCommand) {
		this.printCommand = printCommand;
	}

	public String getPrintFilter() {
		return printFilter;
	}

	public void setPrintFilter(String printFilter) {
		this.printFilter = printFilter;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String getTemporaryPath() {
		return temporaryPath;
	}

	public void setTemporaryPath(String temporaryPath) {
		this.temporaryPath = temporaryPath;
	}

	public String getConnectionURL() {
		return connectionURL;
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(String characterSet) {
		this.characterSet = characterSet;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
