/*
 * Stand-in for the application server's home interface of JWTPrefManagement (zenvizo.server.system.jwt).
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface JWTPrefManagementHome {
	JWTPrefManagement create() throws RemoteException, CreateException;
}
