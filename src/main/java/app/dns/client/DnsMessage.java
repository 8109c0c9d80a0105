/*
 * Builds outgoing DNS queries and parses DNS replies into plain records. A query is made by the
 * name constructor and written with toBytes, which fills the fixed 12-byte header last, once it
 * knows how many records fit. A reply is read by the byte-array constructor, which walks the
 * header, questions and answers in wire order, with readName handling each owner name. Record
 * serves both directions: toBytes writes it and getAddress reads an A record back out.
 */
package app.dns.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A DNS message (RFC 1035): the header, the question section and the answer section. The
 * authority and additional sections of a parsed message are skipped.
 */
public class DnsMessage {

	public static final int TYPE_A = 1;
	public static final int CLASS_IN = 1;
	/** Header flag: recursion desired. */
	public static final int FLAG_RD = 0x0100;
	/** Header flag: truncated. */
	public static final int FLAG_TC = 0x0200;

	private int id;
	private int flags;
	private final List<Record> questions = new ArrayList<Record>();
	private final List<Record> answers = new ArrayList<Record>();

	/**
	 * A query for the A records of name, with a random id and recursion desired.
	 */
	public DnsMessage(String name) {
		// nextInt(0x10000) gives 0 to 65535, the full range of the 16-bit header id.
		this.id = new Random().nextInt(0x10000);
		this.flags = FLAG_RD;
		questions.add(new Record(name, TYPE_A, CLASS_IN, 0, null));
	}

	/**
	 * Parses a message received from the wire; names may use compression pointers.
	 */
	public DnsMessage(byte[] data) throws IOException {
		// Running past the end of data throws a runtime buffer exception; it is rethrown as
		// IOException so callers handle a single failure type.
		try {
			ByteBuffer in = ByteBuffer.wrap(data);
			// Masking with 0xffff reads each 16-bit field unsigned, so 0xFFFF becomes 65535 rather
			// than -1.
			id = in.getShort() & 0xffff;
			flags = in.getShort() & 0xffff;
			int qdcount = in.getShort() & 0xffff;
			int ancount = in.getShort() & 0xffff;
			in.getInt(); // NSCOUNT, ARCOUNT
			for (int i = 0; i < qdcount; i++) {
				String name = readName(in);
				questions.add(new Record(name, in.getShort() & 0xffff, in.getShort() & 0xffff, 0, null));
			}
			for (int i = 0; i < ancount; i++) {
				String name = readName(in);
				int type = in.getShort() & 0xffff;
				int dclass = in.getShort() & 0xffff;
				long ttl = in.getInt() & 0xffffffffL;
				byte[] rdata = new byte[in.getShort() & 0xffff];
				in.get(rdata);
				answers.add(new Record(name, type, dclass, ttl, rdata));
			}
		} catch (RuntimeException e) {
			throw new IOException("malformed DNS message", e);
		}
	}

	/**
	 * Reads labels by absolute index so that pointer jumps don't move the buffer, and end
	 * remembers the byte after the first pointer. Example: at 30 the bytes 0xC0 0x0C give target
	 * 12 and end 32; the labels at 12 are read, and the buffer is left at 32, not after the
	 * pointed-to name.
	 */
	private static String readName(ByteBuffer in) throws IOException {
		StringBuilder name = new StringBuilder();
		int pos = in.position();
		int end = -1;
		for (int len = in.get(pos) & 0xff; len != 0; len = in.get(pos) & 0xff) {
			if ((len & 0xc0) == 0xc0) {
				int target = ((len & 0x3f) << 8) | (in.get(pos + 1) & 0xff);
				// Pointers must lead backwards, so a loop of pointers can't occur.
				if (target >= pos)
					throw new IOException("bad compression pointer");
				if (end < 0)
					end = pos + 2;
				pos = target;
				continue;
			}
			if (name.length() > 0)
				name.append('.');
			for (int i = 1; i <= len; i++)
				name.append((char) (in.get(pos + i) & 0xff));
			// Skips the length byte and the label; a 3 followed by www at 12 moves pos to 16.
			pos += len + 1;
		}
		// Without a pointer the name ends after its zero byte; with one, it ends after the first
		// two-byte pointer.
		in.position(end < 0 ? pos + 1 : end);
		return name.toString();
	}

	/**
	 * Serializes the message without name compression. Records that would make it longer than
	 * maxLength are left out (with the ones after them) and the TC flag is set.
	 */
	public byte[] toBytes(int maxLength) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] counts = new int[2];
		int tc = 0;
		// Reserves the header; its fields are written at the end, when the counts are known.
		out.write(new byte[12], 0, 12);
		List<List<Record>> sections = new ArrayList<List<Record>>();
		sections.add(questions);
		sections.add(answers);
		// Once a record overflows, tc also stops the answers, so the counts cover only records
		// actually written.
		for (int s = 0; s < 2 && tc == 0; s++) {
			for (Record r : sections.get(s)) {
				byte[] bytes = r.toBytes(s == 0);
				if (out.size() + bytes.length > maxLength) {
					tc = FLAG_TC;
					break;
				}
				out.write(bytes, 0, bytes.length);
				counts[s]++;
			}
		}
		ByteBuffer wire = ByteBuffer.wrap(out.toByteArray());
		// wire writes over the first 8 bytes of the reserved header; NSCOUNT and ARCOUNT stay
		// zero.
		wire.putShort((short) id).putShort((short) (flags | tc));
		wire.putShort((short) counts[0]).putShort((short) counts[1]);
		return wire.array();
	}

	public int getId() {
		return id;
	}

	public int getFlags() {
		return flags;
	}

	public List<Record> getQuestions() {
		return questions;
	}

	public List<Record> getAnswers() {
		return answers;
	}

	/**
	 * A question (no ttl, no data) or a resource record.
	 */
	public static class Record {
		public final String name;
		public final int type;
		public final int dclass;
		public final long ttl;
		public final byte[] data;

		public Record(String name, int type, int dclass, long ttl, byte[] data) {
			this.name = name;
			this.type = type;
			this.dclass = dclass;
			this.ttl = ttl;
			this.data = data;
		}

		/**
		 * The address an A record holds, null for other records.
		 */
		public InetAddress getAddress() {
			try {
				return type == TYPE_A && data != null ? InetAddress.getByAddress(data) : null;
			} catch (UnknownHostException e) { // data is not 4 bytes long
				return null;
			}
		}

		private byte[] toBytes(boolean question) {
			ByteBuffer out = ByteBuffer.allocate(name.length() + 12 + (question ? 0 : 6 + data.length));
			for (String label : name.split("\\.")) {
				if (label.length() > 0) {
					out.put((byte) label.length());
					for (int i = 0; i < label.length(); i++)
						out.put((byte) label.charAt(i));
				}
			}
			out.put((byte) 0).putShort((short) type).putShort((short) dclass);
			if (!question)
				out.putInt((int) ttl).putShort((short) data.length).put(data);
			return Arrays.copyOf(out.array(), out.position());
		}
	}
}
