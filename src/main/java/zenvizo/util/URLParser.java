package zenvizo.util;

import java.net.MalformedURLException;

/**
 * Parses the URLs the terminal uses, which java.net.URL rejects for their schemes:
 * tn3270://host:port, tnvip://..., telnet://..., acp://host:port/channel,
 * http(s)://host:port/tunnel and the debug form file:name#level.
 */
public class URLParser {

	private String protocol;
	private String host = "";
	private int port = -1;
	private String file = "";
	private String anchor;
	/** true when the URL has a "//host" part. */
	private boolean hierarchical;

	/**
	 * @throws MalformedURLException when there is no scheme or the port is not a number
	 */
	public URLParser(String url) throws MalformedURLException {
		if (url == null) throw new MalformedURLException("null URL");
		String s = url.trim();
		int idx = s.indexOf('#');
		if (idx != -1) {
			anchor = s.substring(idx + 1);
			s = s.substring(0, idx);
		}
		idx = s.indexOf(':');
		if (idx < 1 || !s.substring(0, idx).matches("[A-Za-z][A-Za-z0-9+.-]*"))
			throw new MalformedURLException("no protocol: " + url);
		protocol = s.substring(0, idx);
		s = s.substring(idx + 1);
		if (s.startsWith("//")) {
			hierarchical = true;
			s = s.substring(2);
			idx = s.indexOf('/');
			int q = s.indexOf('?');
			if (q != -1 && (idx == -1 || q < idx)) idx = q;
			String authority = (idx == -1) ? s : s.substring(0, idx);
			file = (idx == -1) ? "" : s.substring(idx);
			idx = authority.lastIndexOf(':');
			if (idx != -1 && authority.indexOf(']', idx) == -1) {
				String p = authority.substring(idx + 1);
				authority = authority.substring(0, idx);
				if (!p.isEmpty()) {
					try {
						port = Integer.parseInt(p);
					} catch (NumberFormatException ex) {
						throw new MalformedURLException("bad port: " + url);
					}
					if (port < 0) throw new MalformedURLException("bad port: " + url);
				}
			}
			host = authority;
		} else {
			file = s;
		}
	}

	/** The scheme, as written. */
	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	/** The port, -1 when the URL names none. */
	public int getPort() {
		return port;
	}

	/** The path (and query), "" when there is none. */
	public String getFile() {
		return file;
	}

	/** The part after '#', null when there is none. */
	public String getAnchor() {
		return anchor;
	}

	public void setHost(String host) {
		this.host = (host == null) ? "" : host;
		hierarchical = true;
	}

	/** Rebuilds the URL from its parts. */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(protocol).append(':');
		if (hierarchical) {
			b.append("//").append(host);
			if (port != -1) b.append(':').append(port);
		}
		b.append(file);
		if (anchor != null) b.append('#').append(anchor);
		return b.toString();
	}
}
