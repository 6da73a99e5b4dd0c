/*
 * Serialises a packet into bytes: an eight-byte header, then the instructions, then a marker and
 * checksum computed over everything after the header. Instructions are written recursively. A
 * block instruction's children are encoded into a separate buffer, get their own marker and
 * checksum, are enciphered, and go out as one length-prefixed parameter. Action and result
 * instructions are written as opcode, operand, a result byte for results, and a length-prefixed
 * parameter when flagged, which is the layout the decoder reads.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class PacketEncoder {
	public final PacketBuffer encode(Packet packet, boolean mixedCrc) {
		PacketBuffer packetBuffer = new PacketBuffer();
		// The header is the signature 203, the type value, two zero option bytes, then seqNum
		// big-endian; 0x01020304 is written as 01 02 03 04.
		packetBuffer.writeByte(203);
		packetBuffer.writeByte(packet.type._value);
		packetBuffer.writeByte(0);
		packetBuffer.writeByte(0);
		// The unsigned shift leaves only the top byte, so no mask is needed here.
		packetBuffer.writeByte(packet.seqNum >>> 24);
		packetBuffer.writeByte(packet.seqNum >> 16 & 0xff);
		packetBuffer.writeByte(packet.seqNum >> 8 & 0xff);
		packetBuffer.writeByte(packet.seqNum & 0xff);
		writeOperands(packetBuffer, packet.getInstructions());
		byte[] in = packetBuffer.buffer.toByteArray();
		// Offset 8 skips the header, so the checksum covers only the operand bytes.
		byte[] encodedBody = encodeBody(
			Arrays.copyOfRange(in, 8, packetBuffer.buffer.toByteArray().length));
		try {
			packetBuffer.writeBytes(encodedBody);
		} catch (IOException ignored) {
		}
		return packetBuffer;
	}

	/**
	 * Returns the marker bytes followed by the checksum of the payload with the marker appended.
	 */
	private static byte[] encodeBody(byte[] payload) {
		byte[] mixedCrc0 = new byte[]{(byte) 128, (byte) 1, (byte) 2};
		byte[] crc = CBusNetworkUnraveller.crc(
			CBusNetworkUnraveller.concat(payload, mixedCrc0));
		try {
			PacketBuffer packetBuffer = new PacketBuffer();
			packetBuffer.writeBytes(mixedCrc0);
			packetBuffer.writeBytes(crc);
			return packetBuffer.buffer.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private void writeOperands(PacketBuffer packetBuffer, List<Instruction> instructions) {
		for (Instruction instruction : instructions) {
			// The opcode is kept to seven bits so the high bit carries only the parameter flag;
			// opcode 5 with flag set becomes 133.
			int opCode = instruction.opCode._value & 0x7f;
			// Set the MSB when the instruction carries a parameter.
			opCode += instruction.flag ? 128 : 0;
			// Only the low byte is written; for example, 0x1A5 is written as 0xA5.
			int operand = instruction.operand & 0xff;
			if (instruction instanceof BlockInstruction) {
				List<Instruction> subInstructions = ((BlockInstruction) instruction).getInstructions();
				PacketBuffer block = new PacketBuffer();
				writeOperands(block, subInstructions);
				byte[] blockBytes = block.buffer.toByteArray();
				// Append the marker and checksum to the block before enciphering it.
				blockBytes = CBusNetworkUnraveller.concat(blockBytes, encodeBody(blockBytes));

				BlockCipher cipher = new BlockCipher();
				BlockInstruction blockInstruction = (BlockInstruction) instruction;
				// The cipher gets the instruction's own buffer and length along with the block
				// bytes and their count.
				blockBytes = cipher.encrypt(blockInstruction.buffer, blockInstruction.length, blockBytes,
					blockBytes.length);

				// The instruction's length, big-endian, written in clear before the enciphered
				// bytes.
				byte[] lenArr = new byte[4];

				lenArr[0] = (byte) (blockInstruction.length >>> 24);
				lenArr[1] = (byte) (blockInstruction.length >> 16);
				lenArr[2] = (byte) (blockInstruction.length >> 8);
				lenArr[3] = (byte) blockInstruction.length;

				try {
					packetBuffer.writeByte(opCode);
					packetBuffer.writeByte(operand);
					// The length byte counts the four length bytes plus the enciphered block; 16
					// enciphered bytes give 20.
					packetBuffer.writeByte(lenArr.length + blockBytes.length);
					packetBuffer.writeBytes(lenArr);
					packetBuffer.writeBytes(blockBytes);
				} catch (IOException ignored) {
				}
			} else if (instruction instanceof ActionInstruction) {
				packetBuffer.writeByte(opCode);
				packetBuffer.writeByte(operand);
				// The flag decides whether a parameter is written, so a flagged instruction needs
				// a non-null param.
				if (instruction.flag) {
					PacketBuffer param = instruction.param;
					packetBuffer.writeByte(param.buffer.size());
					try {
						packetBuffer.writeBytes(param.buffer.toByteArray());
					} catch (IOException ignored) {
					}
				}
			} else if (instruction instanceof ResultInstruction) {
				ResultInstruction result = (ResultInstruction) instruction;
				int resultCode = result.result._value;
				packetBuffer.writeByte(opCode);
				packetBuffer.writeByte(operand);
				// The result byte goes between the operand and the parameter, the position the
				// decoder reads it from in 0x81 packets.
				packetBuffer.writeByte(resultCode);
				if (instruction.flag) {
					PacketBuffer param = instruction.param;
					packetBuffer.writeByte(param.buffer.size());
					try {
						packetBuffer.writeBytes(param.buffer.toByteArray());
					} catch (IOException ignored) {
					}
				}
			}
		}
	}
}
