/*
 * Pairs the decoded header with the unread bytes where decoding stopped early; payload is null
 * after a complete decode.
 */
package unnamed;

public final class DecodedPacket {
	public Packet header;
	public PacketBuffer payload;

	public final Packet getHeader() {
		return header;
	}

	public final void setHeader(Packet result) {
		header = result;
	}

	private PacketBuffer getPayload() {
		return payload;
	}

	public final void setPayload(PacketBuffer result) {
		payload = result;
	}
}
