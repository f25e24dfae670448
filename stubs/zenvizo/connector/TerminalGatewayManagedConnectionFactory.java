/*
 * Stand-in for the terminal connector's TerminalGatewayManagedConnectionFactory (zenvizo.connector,
 * the maker's JCA resource adapter): sessions through the acp/http/https gateway, here the gateway
 * of the stand-in host server (zenvizo.standin.StandInServer).
 */
package zenvizo.connector;

import java.util.Map;

/**
 * A session through the gateway: the service names the connection the gateway opens
 * (eam_access for anonymous access).
 */
public class TerminalGatewayManagedConnectionFactory extends AbstractTerminalManagedConnectionFactory {
	private static final long serialVersionUID = 1L;
	private String service;

	public TerminalGatewayManagedConnectionFactory() {
	}

	public void setService(String service) {
		this.service = service;
	}

	/** Asks for whole screens: nothing to set, the stand-in gateway always sends them. */
	public void setFullContent(Boolean fullContent) {
	}

	@Override
	Map<String, String> sessionSettings() {
		Map<String, String> m = super.sessionSettings();
		put(m, "service", service);
		return m;
	}
}
