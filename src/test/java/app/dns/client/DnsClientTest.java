package app.dns.client;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs /usr/sbin/dnsmasq (Debian's dnsmasq-base) and the right to bind port 53 (root): the
 * class starts dnsmasq on 127.0.0.1:53 unless something already listens there.
 */
public class DnsClientTest {

	private static final InetSocketAddress LOCAL_DNS = new InetSocketAddress("127.0.0.1", 53);
	private static Process dnsmasq;
	private static File hosts;

	@BeforeClass
	public static void startDnsmasq() throws Exception {
		try {
			// Binding succeeds only when nothing listens on the port; the socket is closed at once
			// so dnsmasq can take it.
			new DatagramSocket(LOCAL_DNS).close();
		} catch (IOException busy) {
			return; // a server is running already: use it
		}
		// The name and address written here are the answer the resolve test expects.
		hosts = File.createTempFile("dns-client", ".hosts");
		hosts.setReadable(true, false); // dnsmasq reads it as user nobody
		FileWriter w = new FileWriter(hosts);
		w.write("127.0.53.7 dns-client.test\n");
		w.close();
		// Empty config, no upstream and no system hosts file, so dnsmasq answers only from the
		// temporary file; --no-daemon keeps it as the child process that destroy can stop.
		dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "--no-daemon", "--conf-file=/dev/null", "--port=53",
				"--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv", "--no-hosts",
				"--addn-hosts=" + hosts, "--pid-file=").inheritIO().start();
		// Up to 50 probes of 100 ms each, about 5 s, before giving up.
		for (int i = 0; i < 50; i++) {
			byte[] query = new DnsMessage("dns-client.test").toBytes(512);
			if (UdpClient.sendReceive(null, LOCAL_DNS, query, 512, System.currentTimeMillis() + 100) != null)
				return;
		}
		fail("dnsmasq did not answer on 127.0.0.1:53");
	}

	@AfterClass
	public static void stopDnsmasq() throws Exception {
		// Only a server this class started is stopped.
		if (dnsmasq != null) {
			dnsmasq.destroy();
			dnsmasq.waitFor();
			hosts.delete();
		}
	}

	@Test
	public void resolvesAgainstDnsmasqWithConfiguredServer() throws Exception {
		// The resolver built with a null server uses the configured one; the setting is global and
		// is cleared again for the other tests.
		DnsConfig.getInstance().setServer("127.0.0.1");
		DnsMessage query = new DnsMessage("dns-client.test");
		DnsMessage reply = new DnsResolver(null, 53).resolve(query);
		DnsConfig.getInstance().setServer(null);
		// The reply is a separate object that keeps the query's id and question.
		assertNotSame(query, reply);
		assertEquals(query.getId(), reply.getId());
		assertEquals("dns-client.test", reply.getQuestions().get(0).name);
		if (dnsmasq != null)
			assertEquals("127.0.53.7", reply.getAnswers().get(0).getAddress().getHostAddress());
	}

	@Test
	public void parsesAnswersWithCompressionPointersAndWritesThemBack() throws Exception {
		byte[] wire = { 0x12, 0x34, (byte) 0x81, (byte) 0x80, 0, 1, 0, 2, 0, 0, 0, 0,
				1, 'a', 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 0, 0, 1, 0, 1,
				(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 0, 0, 1,
				1, 'b', (byte) 0xc0, 14, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 0, 0, 2 };
		DnsMessage m = new DnsMessage(wire);
		assertEquals(0x1234, m.getId());
		assertEquals("a.example", m.getQuestions().get(0).name);
		assertEquals("a.example", m.getAnswers().get(0).name);
		assertEquals("b.example", m.getAnswers().get(1).name);
		assertEquals(60, m.getAnswers().get(1).ttl);
		assertEquals("10.0.0.2", m.getAnswers().get(1).getAddress().getHostAddress());

		DnsMessage copy = new DnsMessage(m.toBytes(512));
		assertEquals("b.example", copy.getAnswers().get(1).name);
		// Limited to 60 bytes, the message keeps only the first answer and sets the truncation
		// flag.
		DnsMessage cut = new DnsMessage(m.toBytes(60));
		assertEquals(1, cut.getAnswers().size());
		assertEquals(DnsMessage.FLAG_TC, cut.getFlags() & DnsMessage.FLAG_TC);

		wire[27] = (byte) 0xc0; // a pointer to itself
		wire[28] = 27;
		try {
			// A self-referencing name must raise IOException rather than loop.
			new DnsMessage(wire);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void nullWhenNothingAnswers() throws Exception {
		// Port 0 gets a free ephemeral port, closed at once, so nothing should answer there.
		DatagramSocket s = new DatagramSocket(0);
		int unused = s.getLocalPort();
		s.close();
		byte[] query = new DnsMessage("x.test").toBytes(512);
		// Unanswered, sendReceive returns null at its deadline instead of throwing.
		assertNull(UdpClient.sendReceive(null, new InetSocketAddress("127.0.0.1", unused), query, 512,
				System.currentTimeMillis() + 300));
	}

	@Test
	public void shortReplyIsAFailureNotTheQuery() throws Exception {
		// The responder answers with 4 bytes, shorter than a DNS header.
		final DatagramSocket responder = new DatagramSocket(new InetSocketAddress("127.0.0.2", 53));
		new Thread() {
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					responder.receive(p);
					responder.send(new DatagramPacket(new byte[4], 4, p.getSocketAddress()));
				} catch (IOException e) {
				}
			}
		}.start();
		DnsMessage query = new DnsMessage("x.test");
		try {
			// The resolver must reject that reply and return null, not hand back its own query.
			assertNull(new DnsResolver("127.0.0.2", 53).resolve(query));
		} finally {
			// Closing also ends the responder thread if no query ever arrived.
			responder.close();
		}
	}

	@Test
	public void registryRefusesNullsAndDuplicates() {
		ItemRegistry r = new ItemRegistry() {
		};
		assertFalse(r.add(null));
		assertTrue(r.add("a"));
		// A different String object with equal content is still refused, so duplicates are judged
		// by equals.
		assertFalse(r.add(new String("a")));
		assertEquals(1, r.getItems().size());
		assertTrue(r.removeItem("a"));
		assertFalse(r.removeItem(null));
	}
}
