/*
 * Stand-in for the application server's ACP client stub of JWTUserManagementHome (zenvizo.server.system.jwt):
 * the calls go to the stand-in server at host:port of the bean address.
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

import zenvizo.standin.AcpCall;

public class JWTUserManagementHomeAcpStub implements JWTUserManagementHome {
	private final String address;

	/** @param address the bean address, for example acp://host:port/jwt/... or http://host:port/...#jwt/... */
	public JWTUserManagementHomeAcpStub(String address) {
		this.address = address;
	}

	public JWTUserManagement create() throws RemoteException {
		return AcpCall.bean(JWTUserManagement.class, address);
	}
}
