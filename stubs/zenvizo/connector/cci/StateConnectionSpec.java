/*
 * Stand-in for the terminal connector's StateConnectionSpec (zenvizo.connector.cci, the maker's JCA
 * resource adapter). Not the real adapter.
 */
package zenvizo.connector.cci;

import javax.resource.cci.ConnectionSpec;

/**
 * User and password for a connection; they replace the factory's for that connection.
 */
public class StateConnectionSpec implements ConnectionSpec {
	private String userName;
	private String password;

	public StateConnectionSpec() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
