/*
 * Stand-in for the application server's ACP client stub of JWTPrefManagementHome (zenvizo.server.system.jwt):
 * the calls go to the stand-in server at host:port of the bean address.
 */
package zenvizo.server.system.jwt;

import java.rmi.RemoteException;

import zenvizo.standin.AcpCall;

public class JWTPrefManagementHomeAcpStub implements JWTPrefManagementHome {
	private final String address;

	/** @param address the bean address, for example acp://host:port/jwt/... or http://host:port/...#jwt/... */
	public JWTPrefManagementHomeAcpStub(String address) {
		this.address = address;
	}

	public JWTPrefManagement create() throws RemoteException {
		return AcpCall.bean(JWTPrefManagement.class, address);
	}
}
