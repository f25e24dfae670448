/*
 * Stand-in for the application server's home interface of PrinterManagement (zenvizo.server.system.printer).
 */
package zenvizo.server.system.printer;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface PrinterManagementHome {
	PrinterManagement create() throws RemoteException, CreateException;
}
