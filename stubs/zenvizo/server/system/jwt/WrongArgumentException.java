/*
 * Stand-in for the application server's exception (zenvizo.server.system.jwt) rejecting a bad
 * argument, such as an unknown or duplicate user or connection name.
 */
package zenvizo.server.system.jwt;

/** The server rejects an argument; the message starts with an "ERRnnn " code. */
public class WrongArgumentException extends Exception {
	public WrongArgumentException(String message) {
		super(message);
	}
}
