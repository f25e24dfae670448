/*
 * Stand-in for the terminal connector's CCI connection factory (zenvizo.connector, the maker's JCA
 * resource adapter). Not the real adapter.
 */
package zenvizo.connector;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;

import zenvizo.connector.cci.StateConnectionSpec;

/**
 * Opens TerminalConnections with the settings its managed connection factory holds at that time.
 * A named licence server is asked first; the stand-in licence server refuses every licence.
 */
class TerminalConnectionFactory implements ConnectionFactory {
	private static final long serialVersionUID = 1L;
	private final AbstractTerminalManagedConnectionFactory mcf;
	private Reference reference;

	TerminalConnectionFactory(AbstractTerminalManagedConnectionFactory mcf) {
		this.mcf = mcf;
	}

	public Connection getConnection() throws ResourceException {
		return getConnection(null);
	}

	/** A StateConnectionSpec replaces the factory's user and password. */
	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		String licenseServer = mcf.getLicenseServer();
		if (licenseServer != null && !licenseServer.isEmpty()) {
			throw new ResourceException("Licence refused by the licence server " + licenseServer, "-500");
		}
		String user = mcf.getUserName();
		String password = mcf.getPassword();
		if (spec instanceof StateConnectionSpec) {
			user = ((StateConnectionSpec) spec).getUserName();
			password = ((StateConnectionSpec) spec).getPassword();
		}
		return new TerminalConnection(mcf, user, password);
	}

	/** Makes PrinterIndexedRecords for a printer (IBM-3287) and TerminalIndexedRecords otherwise. */
	public RecordFactory getRecordFactory() {
		return new TerminalRecordFactory(mcf.isPrinter());
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("No resource adapter metadata");
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}
}
