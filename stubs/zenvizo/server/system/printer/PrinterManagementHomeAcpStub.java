/*
 * Stand-in for the application server's ACP client stub of PrinterManagementHome
 * (zenvizo.server.system.printer): the calls go to the stand-in server at host:port of the bean address.
 */
package zenvizo.server.system.printer;

import java.rmi.RemoteException;

import zenvizo.standin.AcpCall;

public class PrinterManagementHomeAcpStub implements PrinterManagementHome {
	private final String address;

	/** @param address the bean address, for example acp://host:port/mgmt/PrintServerConfig */
	public PrinterManagementHomeAcpStub(String address) {
		this.address = address;
	}

	public PrinterManagement create() throws RemoteException {
		return AcpCall.bean(PrinterManagement.class, address);
	}
}
