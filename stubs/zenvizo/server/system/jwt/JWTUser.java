/*
 * Stand-in for the application server's JWT user value object (zenvizo.server.system.jwt), passed by
 * value between the administration client and the stand-in server.
 */
package zenvizo.server.system.jwt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

	/** Keeps the pairs of list as {@link #pairs} gives them. */
	public void setDefaultUserPref(ArrayList list) {
		defaultUserPref = pairs(list);
	}

	/**
	 * The {key, value} pairs of list (Object[2] or String[2]) as String[2], leaving out pairs without a
	 * key or a value; null for an empty or null list. The stand-in server stores preferences so too.
	 */
	public static ArrayList pairs(List list) {
		ArrayList pairs = new ArrayList();
		if (list != null) {
			for (Object o : list) {
				Object[] pair = o instanceof Object[] ? (Object[])o : null;
				if (pair != null && pair.length > 1 && pair[0] != null && pair[1] != null) {
					pairs.add(new String[] { pair[0].toString(), pair[1].toString() });
				}
			}
		}
		return pairs.isEmpty() ? null : pairs;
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
