/*
 * Stand-in for the application server's transaction context (zenvizo.transaction): the client sets
 * its user and password and passes it nowhere.
 */
package zenvizo.transaction;

/** The user and password of a bean transaction. */
public class TxContext {
	private String user;
	private String password;

	public TxContext() {
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
