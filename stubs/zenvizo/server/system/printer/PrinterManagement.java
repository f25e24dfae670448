/*
 * Stand-in for the application server's remote print-server configuration bean interface
 * (zenvizo.server.system.printer), served by the stand-in server (zenvizo.standin.AdminStore).
 */
package zenvizo.server.system.printer;

import java.rmi.RemoteException;

import zenvizo.printer.PrintServerConf;

/** The single print-server configuration. */
public interface PrinterManagement {
	PrintServerConf getPrintServerConf() throws RemoteException;

	void setPrintServerConf(PrintServerConf conf) throws RemoteException;

	void remove() throws RemoteException;
}
