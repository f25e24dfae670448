/*
 * Stand-in for the application server's administration store (users, connections, preferences and the
 * print-server configuration) behind the JWT beans, served by StandInServer for its lifetime.
 */
package zenvizo.standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import zenvizo.printer.AdtPrintServerDef;
import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.server.system.jwt.WrongArgumentException;

/**
 * Holds users (privilege 0 user, 1 advanced user, 2 administrator), connections, preferences keyed by
 * (user, connection) with ("-", "-") for the defaults, and one print-server configuration. A call
 * carrying a calling user is refused (IllegalAccessException "ERR999 ...") unless its name and
 * password match a stored user allowed to make it: administrators everything; every user its own
 * password and default preferences; advanced users also the connection list and their own connections.
 */
public class AdminStore {
	private final Map<String,JWTUser> users = new LinkedHashMap<>();
	private final Map<String,JWTConnection> connections = new LinkedHashMap<>();
	private final Map<List<Object>,ArrayList> prefs = new HashMap<>();
	private AdtPrintServerDef printConf = new AdtPrintServerDef();

	/** @param adminName the first administrator, or null for none */
	public AdminStore(String adminName, String adminPassword) {
		if (adminName != null) {
			JWTUser admin = new JWTUser(adminName, adminPassword == null ? "" : adminPassword, 2);
			admin.setDate(new Date());
			users.put(adminName, admin);
		}
		printConf.setRetry(3);
		printConf.setReadTimeout(30000);
		printConf.setTemporaryPath(System.getProperty("java.io.tmpdir"));
		printConf.setLastModified(System.currentTimeMillis());
	}

	/**
	 * Serves one administration call read from a connection whose first object was "ADMIN": reads the
	 * bean name, the method name and the argument array, and writes back the result or the exception.
	 */
	public void serve(ObjectInputStream in, ObjectOutputStream out) throws IOException {
		Object result;
		try {
			String bean = (String)in.readObject();
			String method = (String)in.readObject();
			result = call(bean + "." + method, (Object[])in.readObject());
		}
		catch (IOException ex) {
			throw ex;
		}
		catch (Exception ex) {
			result = ex;
		}
		out.writeObject(result);
		out.flush();
	}

	/**
	 * The session settings the gateway takes from the stored connection named name (its device
	 * and screen type), or null when there is none.
	 */
	public synchronized Map<String,String> connectionSettings(String name) {
		JWTConnection cnx = connections.get(name);
		if (cnx == null) return null;
		Map<String,String> settings = new HashMap<>();
		put(settings, "deviceName", cnx.getDevice());
		put(settings, "screenType", cnx.getScreen());
		return settings;
	}

	private static void put(Map<String,String> map, String key, String value) {
		if (value != null && value.length() > 0) map.put(key, value);
	}

	private synchronized Object call(String call, Object[] a) throws Exception {
		switch (call) {
		case "JWTUserManagement.getUser": {
			JWTUser user = users.get(a[0]);
			return user != null && Objects.equals(user.getPassword(), a[1]) ? user : null;
		}
		case "JWTUserManagement.listUsers":
			admin(a[0]);
			return users.values().toArray(new JWTUser[users.size()]);
		case "JWTUserManagement.createUser": {
			admin(a[0]);
			JWTUser user = valid((JWTUser)a[1]);
			if (users.containsKey(user.getName())) throw wrong("the user " + user.getName() + " already exists");
			user.setDate(new Date());
			users.put(user.getName(), user);
			return null;
		}
		case "JWTUserManagement.updateUser": {
			JWTUser caller = caller(a[0]);
			JWTUser user = (JWTUser)a[1];
			JWTUser stored = stored(user);
			if (caller.getPrivilege() == 2) {
				valid(user);
				stored.setPassword(user.getPassword());
				stored.setPrivilege(user.getPrivilege());
			}
			else if (caller.getPrivilege() != 1 || caller != stored) throw refused();
			stored.setConnections(user.getConnections());
			stored.setDate(new Date());
			return stored;
		}
		case "JWTUserManagement.deleteUser": {
			admin(a[0]);
			String name = stored((JWTUser)a[1]).getName();
			users.remove(name);
			prefs.keySet().removeIf(key -> key.get(0).equals(name));
			return null;
		}
		case "JWTUserManagement.changeUserPassword": {
			JWTUser stored = own(a[0], (JWTUser)a[1]);
			String password = ((JWTUser)a[1]).getPassword();
			if (password == null || password.length() == 0) throw wrong("the password is empty");
			stored.setPassword(password);
			stored.setDate(new Date());
			return stored;
		}
		case "JWTUserManagement.changeDefaultPreferences": {
			JWTUser stored = own(a[0], (JWTUser)a[1]);
			stored.setDefaultUserPref(((JWTUser)a[1]).getDefaultUserPref());
			stored.setDate(new Date());
			return stored;
		}
		case "JWTConnectionManagement.listConnection":
			if (caller(a[0]).getPrivilege() < 1) throw refused();
			return new ArrayList<>(connections.keySet());
		case "JWTConnectionManagement.getConnection":
			admin(a[0]);
			return connection((String)a[1]);
		case "JWTConnectionManagement.createConnection": {
			admin(a[0]);
			JWTConnection cnx = (JWTConnection)a[1];
			if (connections.containsKey(cnx.getName())) throw wrong("the connection " + cnx.getName() + " already exists");
			connections.put(cnx.getName(), cnx);
			return null;
		}
		case "JWTConnectionManagement.updateConnection": {
			admin(a[0]);
			JWTConnection cnx = (JWTConnection)a[1];
			connections.put(connection(cnx.getName()).getName(), cnx);
			return null;
		}
		case "JWTConnectionManagement.deleteConnection":
			admin(a[0]);
			connections.remove(connection((String)a[1]).getName());
			return null;
		case "JWTPrefManagement.read":
			return prefs.get(Arrays.asList(a[0], a[1]));
		case "JWTPrefManagement.write": {
			ArrayList pairs = JWTUser.pairs((List)a[2]);
			if (pairs == null) prefs.remove(Arrays.asList(a[0], a[1]));
			else prefs.put(Arrays.asList(a[0], a[1]), pairs);
			return null;
		}
		case "PrinterManagement.getPrintServerConf":
			return printConf;
		case "PrinterManagement.setPrintServerConf": {
			// the AdtPrintServerDef the client sends (AdministrationUI), a copy made by serialization
			AdtPrintServerDef def = (AdtPrintServerDef)a[0];
			def.setLastModified(System.currentTimeMillis());
			printConf = def;
			return null;
		}
		default:
			throw new RemoteException("ERR999 unknown call " + call);
		}
	}

	/** The stored user matching the name and password of the calling user. */
	private JWTUser caller(Object caller) throws IllegalAccessException {
		JWTUser stored = caller == null ? null : users.get(((JWTUser)caller).getName());
		if (stored == null || !Objects.equals(stored.getPassword(), ((JWTUser)caller).getPassword())) {
			throw new IllegalAccessException("ERR999 wrong user name or password");
		}
		return stored;
	}

	private JWTUser admin(Object caller) throws IllegalAccessException {
		JWTUser stored = caller(caller);
		if (stored.getPrivilege() != 2) throw refused();
		return stored;
	}

	/** The stored user, which must be the caller itself unless the caller is an administrator. */
	private JWTUser own(Object caller, JWTUser user) throws IllegalAccessException, WrongArgumentException {
		JWTUser stored = caller(caller);
		JWTUser target = stored(user);
		if (target != stored && stored.getPrivilege() != 2) throw refused();
		return target;
	}

	private JWTUser stored(JWTUser user) throws WrongArgumentException {
		JWTUser stored = user == null ? null : users.get(user.getName());
		if (stored == null) throw wrong("unknown user " + (user == null ? null : user.getName()));
		return stored;
	}

	private JWTConnection connection(String name) throws WrongArgumentException {
		JWTConnection cnx = connections.get(name);
		if (cnx == null) throw wrong("unknown connection " + name);
		return cnx;
	}

	private static JWTUser valid(JWTUser user) throws WrongArgumentException {
		if (user == null || user.getName() == null || user.getName().trim().length() == 0) throw wrong("the user name is empty");
		if (user.getPassword() == null || user.getPassword().length() == 0) throw wrong("the password is empty");
		if (user.getPrivilege() < 0 || user.getPrivilege() > 2) throw wrong("the privilege must be 0, 1 or 2");
		return user;
	}

	private static IllegalAccessException refused() {
		return new IllegalAccessException("ERR999 not allowed for this user");
	}

	private static WrongArgumentException wrong(String message) {
		return new WrongArgumentException("ERR999 " + message);
	}
}
