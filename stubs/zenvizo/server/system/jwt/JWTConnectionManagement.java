/*
 * Stand-in for the application server's remote connection bean interface (zenvizo.server.system.jwt),
 * served by the stand-in server (zenvizo.standin.AdminStore).
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;
import java.util.ArrayList;

/** The host connections; every call carries the calling user, checked by the server. */
public interface JWTConnectionManagement {
	/** The connection names (String); for advanced users and administrators. */
	ArrayList listConnection(JWTUser caller) throws RemoteException, IllegalAccessException;

	JWTConnection getConnection(JWTUser caller, String name)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void createConnection(JWTUser caller, JWTConnection connection)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void updateConnection(JWTUser caller, JWTConnection connection)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void deleteConnection(JWTUser caller, String name)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void remove() throws RemoteException;
}
