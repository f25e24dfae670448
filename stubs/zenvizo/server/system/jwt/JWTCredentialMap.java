/*
 * Stand-in for the application server's credential map value object (zenvizo.server.system.jwt):
 * the device a JWT user gets on a connection.
 */
package zenvizo.server.system.jwt;

import java.io.Serializable;

/** Maps a server identity (a JWT user name) to a device (LU) on one connection. */
public class JWTCredentialMap implements Serializable, Cloneable {
	private String serverIdentity;
	private String device;

	public JWTCredentialMap() {
	}

	public String getServerIdentity() {
		return serverIdentity;
	}

	public void setServerIdentity(String serverIdentity) {
		this.serverIdentity = serverIdentity;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError(ex);
		}
	}
}
