/*
 * Stand-in for the application server's ACP client stub of JWTConnectionManagementHome (zenvizo.server.system.jwt):
 * the calls go to the stand-in server at host:port of the bean address.
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

import zenvizo.standin.AcpCall;

public class JWTConnectionManagementHomeAcpStub implements JWTConnectionManagementHome {
	private final String address;

	/** @param address the bean address, for example acp://host:port/jwt/... or http://host:port/...#jwt/... */
	public JWTConnectionManagementHomeAcpStub(String address) {
		this.address = address;
	}

	public JWTConnectionManagement create() throws RemoteException {
		return AcpCall.bean(JWTConnectionManagement.class, address);
	}
}
