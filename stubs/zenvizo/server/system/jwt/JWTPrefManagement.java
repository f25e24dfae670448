/*
 * Stand-in for the application server's remote preference bean interface (zenvizo.server.system.jwt),
 * served by the stand-in server (zenvizo.standin.AdminStore).
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;
import java.util.ArrayList;

/** Preferences keyed by (user, connection); ("-", "-") holds the system defaults. */
public interface JWTPrefManagement {
	/** The stored String[2] {key, value} pairs, or null when nothing is stored. */
	ArrayList read(String user, String cnx) throws RemoteException;

	/** Stores the {key, value} pairs of prefs (an empty or null list removes the entry). */
	void write(String user, String cnx, ArrayList prefs) throws RemoteException;

	void remove() throws RemoteException;
}
