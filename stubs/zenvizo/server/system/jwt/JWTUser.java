/*
 * Stand-in for the application server's JWT user value object (zenvizo.server.system.jwt), passed by
 * value between the administration client and the stand-in server.
 */
package zenvizo.server.system.jwt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A JWT user: name, clear password, privilege (0 user, 1 advanced user, 2 administrator), the names of
 * the connections it may open, the date of its last change and its default preferences.
 */
public class JWTUser implements Serializable, Cloneable {
	private String name;
	private String password;
	private int privilege;
	private ArrayList connections = new ArrayList();
	private Date date;
	private ArrayList defaultUserPref;

	public JWTUser(String name, String password, int privilege) {
		this.name = name;
		this.password = password;
		this.privilege = privilege;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPrivilege() {
		return privilege;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	/** The names (String) of the user's connections; never null, edited in place by the callers. */
	public ArrayList getConnections() {
		return connections;
	}

	/** Keeps a copy of list; null gives an empty list. */
	public void setConnections(ArrayList list) {
		connections = list == null ? new ArrayList() : new ArrayList(list);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** The default preferences as String[2] {key, value} pairs, or null when the user has none. */
	public ArrayList getDefaultUserPref() {
		return defaultUserPref;
	}

	/**
	 * Keeps the {key, value} pairs of list (Object[2] or String[2]) as String[2]; pairs without a key
	 * or a value are left out, and an empty or null list stores null.
	 */
	public void setDefaultUserPref(ArrayList list) {
		ArrayList pairs = new ArrayList();
		if (list != null) {
			for (Object o : list) {
				if (o instanceof Object[] && ((Object[])o).length > 1 && ((Object[])o)[0] != null
						&& ((Object[])o)[1] != null) {
					pairs.add(new String[] { ((Object[])o)[0].toString(), ((Object[])o)[1].toString() });
				}
			}
		}
		defaultUserPref = pairs.isEmpty() ? null : pairs;
	}

	/** A deep copy: its lists and date can be changed without touching this user. */
	public Object clone() {
		try {
			JWTUser user = (JWTUser)super.clone();
			user.setConnections(connections);
			user.setDefaultUserPref(defaultUserPref);
			user.date = date == null ? null : (Date)date.clone();
			return user;
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError(ex);
		}
	}
}
