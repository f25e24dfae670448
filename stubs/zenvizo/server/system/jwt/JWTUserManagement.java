/*
 * Stand-in for the application server's remote user bean interface (zenvizo.server.system.jwt),
 * served by the stand-in server (zenvizo.standin.AdminStore).
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

/**
 * The JWT users. Every call but getUser carries the calling user, whose name and password the server
 * checks with its privilege; a refusal is an IllegalAccessException.
 */
public interface JWTUserManagement {
	/** The user of that name and password, or null when either is wrong. */
	JWTUser getUser(String name, String pwd) throws RemoteException;

	/** Stores the password of user (the caller itself, or any user for an administrator). */
	JWTUser changeUserPassword(JWTUser caller, JWTUser user)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void createUser(JWTUser caller, JWTUser user)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	/** Stores password, privilege and connections (only the connections of an advanced user itself). */
	JWTUser updateUser(JWTUser caller, JWTUser user)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void deleteUser(JWTUser caller, JWTUser user)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	/** All users (administrators only). */
	JWTUser[] listUsers(JWTUser caller) throws RemoteException, IllegalAccessException;

	/** Stores the default preferences of user. */
	JWTUser changeDefaultPreferences(JWTUser caller, JWTUser user)
			throws RemoteException, IllegalAccessException, WrongArgumentException;

	void remove() throws RemoteException;
}
