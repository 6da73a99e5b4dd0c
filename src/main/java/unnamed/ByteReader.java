/*
 * Copies a packet buffer into a queue of unsigned byte values (0–255) and consumes them from the
 * front. Multi-byte reads are big-endian, and toBuffer copies whatever is still unread into a new
 * buffer.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ByteReader {
	public Deque<Integer> bytes = new ArrayDeque<>();

	public ByteReader(PacketBuffer data) {
		byte[] dataBytes = data.buffer.toByteArray();
		for (byte b : dataBytes) {
			bytes.add(Byte.toUnsignedInt(b));
		}
	}

	public final PacketBuffer toBuffer() {
		PacketBuffer buffer = new PacketBuffer();
		for (int remainingByte : bytes) {
			buffer.writeByte(remainingByte);
		}
		return buffer;
	}

	public final boolean hasMore() {
		Integer peekedByte = bytes.peekFirst();
		return peekedByte != null;
	}

	public final int readByte() {
		return bytes.removeFirst();
	}

	public final int readUnsignedShort() {
		// Big-endian example: the bytes 0x12 then 0x34 give 0x1234 = 4660. Reading from an empty
		// queue throws NoSuchElementException.
		return (bytes.removeFirst() << 8) + bytes.removeFirst();
	}

	public final int readInt() {
		return (bytes.removeFirst() << 24)
			+ (bytes.removeFirst() << 16)
			+ (bytes.removeFirst() << 8)
			+ bytes.removeFirst();
	}
}
