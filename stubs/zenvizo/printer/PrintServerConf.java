/*
 * Stand-in for the print server's configuration type (zenvizo.printer), read and written through the
 * stand-in server's PrinterManagement bean.
 */
package zenvizo.printer;

import java.io.Serializable;

/** The print server's settings. */
public interface PrintServerConf extends Serializable {
	/** The printer name. */
	String getPrinter();

	/** The operating system print command. */
	String getPrintCommand();

	String getPrintFilter();

	/** How many times a failed job is retried. */
	int getRetry();

	/** The read timeout in milliseconds. */
	int getReadTimeout();

	/** The spool directory. */
	String getTemporaryPath();

	/** The host (printer LU) connection URL. */
	String getConnectionURL();

	boolean getDebug();

	/** The code converter class name. */
	String getCharacterSet();

	/** The server's time of the last change, in milliseconds. */
	long getLastModified();
}
