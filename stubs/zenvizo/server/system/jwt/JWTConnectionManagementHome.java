/*
 * Stand-in for the application server's home interface of JWTConnectionManagement (zenvizo.server.system.jwt).
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface JWTConnectionManagementHome {
	JWTConnectionManagement create() throws RemoteException, CreateException;
}
