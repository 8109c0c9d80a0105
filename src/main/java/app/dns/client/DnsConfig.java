/*
 * Holds the one shared DNS server setting; getInstance always returns the same object, and server
 * stays null until setServer is called.
 */
package app.dns.client;

/**
 * Process-wide settings of the DNS client: the server a DnsResolver built with a null ip asks.
 */
public class DnsConfig {

	private static final DnsConfig instance = new DnsConfig();

	/**
	 * DNS服务器地址, null when unset
	 */
	private volatile String server;

	public static DnsConfig getInstance() {
		return instance;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
