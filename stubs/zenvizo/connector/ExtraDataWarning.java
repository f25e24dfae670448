/*
 * Stand-in for the terminal connector's ExtraDataWarning (zenvizo.connector, the maker's JCA
 * resource adapter). Not the real adapter.
 */
package zenvizo.connector;

import javax.resource.cci.ResourceWarning;

/**
 * A warning by which the host asks the terminal to show an extra document (an absolute URL).
 */
public class ExtraDataWarning extends ResourceWarning {
	private static final long serialVersionUID = 1L;
	private final String url;

	public ExtraDataWarning(String message, String url) {
		super(message);
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}
