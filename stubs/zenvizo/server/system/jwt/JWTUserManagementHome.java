/*
 * Stand-in for the application server's home interface of JWTUserManagement (zenvizo.server.system.jwt).
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface JWTUserManagementHome {
	JWTUserManagement create() throws RemoteException, CreateException;
}
