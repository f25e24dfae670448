/*
 * Stand-in for the application server's administration store (users, connections, preferences and the
 * print-server configuration), served by StandInServer. Skeleton: the admin helper fills it in.
 */
package zenvizo.standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class AdminStore {
	public AdminStore(String adminName, String adminPassword) {
	}

	/** Serves one administration call read from a connection whose first object was "ADMIN". */
	public void serve(ObjectInputStream in, ObjectOutputStream out) throws IOException {
		throw new IOException("administration not served");
	}

	/** The session settings of the stored connection named name, or null when there is none. */
	public synchronized Map<String,String> connectionSettings(String name) {
		return null;
	}
}
