/*
 * Stand-in for the terminal connector's AbstractConnection (zenvizo.connector, the maker's JCA
 * resource adapter): the base of its CCI connection handles. Not the real adapter.
 */
package zenvizo.connector;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

import zenvizo.util.URLParser;

/**
 * A CCI connection with its trace writer, opened on the file of a file:name#level debug target.
 */
public abstract class AbstractConnection implements Connection {
	private PrintWriter debugWriter;

	AbstractConnection(String debug) {
		if (debug != null) {
			try {
				String name = new URLParser(debug).getFile();
				debugWriter = name.isEmpty() ? null : new PrintWriter(new FileWriter(name), true);
			} catch (IOException ex) {
				// a malformed target (MalformedURLException) or a file that cannot be written: no trace
			}
		}
	}

	PrintWriter getDebugWriter() {
		return debugWriter;
	}

	void trace(String text) {
		if (debugWriter != null) {
			debugWriter.println("<connector> " + text + " </connector>");
		}
	}

	void closeTrace() {
		if (debugWriter != null) {
			debugWriter.close();
		}
	}

	public LocalTransaction getLocalTransaction() throws ResourceException {
		throw new NotSupportedException("No local transactions");
	}

	public ConnectionMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("No connection metadata");
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException {
		throw new NotSupportedException("No result sets");
	}
}
