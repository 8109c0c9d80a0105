/*
 * Sends one DNS query over UDP to a server chosen at construction and parses the reply. The
 * constructor picks the server host, falling back to the shared DnsConfig and then to a local
 * default, and always targets port 53. resolve serializes the query, sends it with a deadline ten
 * seconds after the call, and returns the parsed message or null.
 */
package app.dns.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DnsResolver {

	private static String defaultServer = "localhost";
	private static int counter = 0;

	/**
	 * DNS服务器地址
	 */
	private InetSocketAddress serverAddress;
	private InetSocketAddress localAddress;
	private long timeoutMillis = 10 * 1000;
	private int port = 1;

	public DnsResolver(String ip, int port) {
		try {
			if (ip == null) {
				ip = DnsConfig.getInstance().getServer();
				if (ip == null) {
					ip = DnsResolver.defaultServer;
				}
			}
			// This value is passed to query.toBytes in resolve; it does not change the destination
			// port, which stays 53.
			this.port = port;
			InetAddress addr;
			try {
				// The string "0" selects the local host, and a name that fails to resolve also
				// falls back to it.
				addr = ip.equals("0") ? InetAddress.getLocalHost() : InetAddress.getByName(ip);
			} catch (Exception e) {
				addr = InetAddress.getLocalHost();
			}
			this.serverAddress = new InetSocketAddress(addr, 53);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DnsMessage parseMessage(byte[] data) throws IOException {
		return new DnsMessage(data);
	}

	private int payloadSize(DnsMessage message) {
		// Every message gets 512 bytes, the classic size limit for a DNS reply over UDP.
		return 512;
	}

	public DnsMessage resolve(DnsMessage query) {
		byte[] out = query.toBytes(this.port);
		int max = payloadSize(query);

		// This is an absolute deadline: a call at time t ms gives UdpClient until t + 10000.
		long endtime = System.currentTimeMillis();
		endtime += this.timeoutMillis;
		DnsMessage resp = null;
		try {
			byte[] in = UdpClient.sendReceive(this.localAddress, this.serverAddress, out, max, endtime);
			if (in == null)
				resp = null;
			else {
				// 12 bytes is the DNS header size, so a shorter reply counts as an I/O failure and
				// yields null.
				if (in.length < 12)
					throw new IOException();
				resp = parseMessage(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if nothing arrived or the exchange failed.
		return resp;
	}

}
