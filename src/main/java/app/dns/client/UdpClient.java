/*
 * Makes one UDP request and reply: it sends a datagram and waits, up to a wall-clock deadline, for
 * the answer from the same address.
 */
package app.dns.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class UdpClient {

	/**
	 * Sends data to server once and waits until endTime (System.currentTimeMillis) for a datagram
	 * from it. The socket is bound to local (null: any port) and left unconnected, so packets
	 * from other senders are skipped.
	 *
	 * @return the reply, cut to max bytes; null when none came in time
	 */
	public static byte[] sendReceive(InetSocketAddress local, InetSocketAddress server, byte[] data, int max,
			long endTime) throws IOException {
		DatagramSocket socket = local == null ? new DatagramSocket() : new DatagramSocket(local);
		try {
			socket.send(new DatagramPacket(data, data.length, server));
			byte[] buf = new byte[max];
			while (true) {
				long left = endTime - System.currentTimeMillis();
				if (left <= 0)
					return null;
				// The timeout is recomputed on each pass, so skipped packets don't extend the
				// wait; left is at least 1 here, so the timeout is never 0, which would block
				// forever.
				socket.setSoTimeout((int) Math.min(left, Integer.MAX_VALUE));
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					return null;
				}
				// Packets from any other address or port loop back to wait for the time remaining.
				if (server.equals(packet.getSocketAddress()))
					return Arrays.copyOf(buf, packet.getLength());
			}
		} finally {
			socket.close();
		}
	}
}
