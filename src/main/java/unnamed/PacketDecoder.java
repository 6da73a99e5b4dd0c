/*
 * Parses a byte buffer into a header plus instructions. The header is the signature byte, the
 * packet type, two option bytes and a four-byte sequence number. Each operand after it is an
 * opcode byte, an operand byte, a result byte in type 0x81 packets, and a length-prefixed
 * parameter when the opcode's high bit is set. A bad or short header throws
 * IllegalArgumentException, while a truncated operand ends decoding quietly with the completed
 * instructions and the unread bytes as payload.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;
import com.brinono.cgate.ccp.message.CcpConstants.OpCode;
import com.brinono.cgate.ccp.message.CcpConstants.PacketType;
import com.brinono.cgate.ccp.message.CcpConstants.ResultCode;

import java.util.NoSuchElementException;

public final class PacketDecoder {
	public static DecodedPacket decode(PacketBuffer packetBuffer) {
		DecodedPacket decoded = new DecodedPacket();
		ByteReader reader = new ByteReader(packetBuffer);
		if (!reader.hasMore()) {
			throw new IllegalArgumentException("No signature byte.");
		}
		int signature = reader.readByte();
		// Only 203 is accepted; anything else, such as 202, throws before the type is read.
		if (signature != 203) {
			throw new IllegalArgumentException(
				"Unexpected signature byte: $" + CBusNetworkUnraveller.hexText(signature)
					+ " (must be $203)");
		}

		if (!reader.hasMore()) {
			throw new IllegalArgumentException("No packet-type byte.");
		}
		Packet header = new Packet();
		int packetType = reader.readByte();
		header.type = PacketType.fromValue(packetType);

		// A type byte that PacketType does not map is rejected.
		if (header.type == null) {
			throw new IllegalArgumentException(
				"Unexpected packet-type byte: $" + CBusNetworkUnraveller.hexText(packetType));
		}
		int seqNum;
		int option;

		try {
			// Reads straight from the queue rather than through readUnsignedShort, so a short
			// buffer's NoSuchElementException becomes this specific message.
			option = (reader.bytes.removeFirst() << 8) + reader.bytes.removeFirst();
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException("Missing or incomplete options bytes.");
		}

		// The sequence number is big-endian; 00 00 01 02 gives 258.
		try {
			seqNum = (reader.bytes.removeFirst() << 24) + (reader.bytes.removeFirst() << 16) +
				(reader.bytes.removeFirst() << 8) + reader.bytes.removeFirst();
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException("Missing or incomplete seq-num bytes.");
		}

		header.signature = signature;
		header.option = option;
		header.seqNum = seqNum;
		decoded.setHeader(header);

		// Packet type 0x81 carries a result code byte after each operand.
		boolean result = (packetType == 0x81);

		int opCodeData;
		OpCode opCode;
		boolean param;
		int operand;
		// Read the CCOperands.
		while (reader.hasMore()) {
			// A snapshot of the unread bytes is taken before each operand, so an early return
			// leaves the payload starting at the operand that was cut short.
			decoded.setPayload(reader.toBuffer());
			opCodeData = reader.readByte();
			// Strip off the MSB, this is used to indicate if the instruction is accompanied by a parameter.
			opCode = OpCode.fromValue(opCodeData & 0x7f);
			// For example, 0x85 gives opcode value 5 with a parameter, and 0x05 gives the same
			// opcode without one.
			param = (opCodeData & 0x80) == 0x80;
			if (!reader.hasMore()) {
				return decoded;
			}
			operand = reader.readByte();
			Instruction ccpOperand;
			if (result) {
				if (!reader.hasMore()) {
					return decoded;
				}
				int resultData = reader.readByte();
				ResultInstruction resultOperand;
				ResultInstruction res = new ResultInstruction();
				resultOperand = res;
				resultOperand.opCode = opCode;
				resultOperand.flag = param;
				resultOperand.operand = operand;
				ResultCode resultCode = ResultCode.fromValue(resultData);
				resultOperand.result = resultCode;
				ccpOperand = resultOperand;
			} else {
				ccpOperand = new ActionInstruction();
				ccpOperand.opCode = opCode;
				ccpOperand.flag = param;
				ccpOperand.operand = operand;
			}
			if (param) {
				if (!reader.hasMore()) {
					return decoded;
				}
				// One length byte (0–255) is followed by that many bytes; a length of 0 attaches
				// an empty buffer.
				int parLength = reader.readByte();
				PacketBuffer parBuffer = new PacketBuffer();
				for (int i = 0; i < parLength; i++) {
					if (!reader.hasMore()) {
						return decoded;
					}
					parBuffer.writeByte(reader.readByte());
				}
				ccpOperand.param = parBuffer;
			}
			// An instruction is appended only after all of its bytes have been read, so a
			// truncated one is never added.
			Packet res = header;
			res.getInstructions().add(ccpOperand);
		}
		// Every byte has been consumed, so no partial payload remains.
		decoded.setPayload(null);
		return decoded;
	}
}
