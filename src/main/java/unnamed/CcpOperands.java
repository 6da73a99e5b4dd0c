/*
 * Static factories that build the instructions a packet carries: operand actions (CRC, encryption
 * block, NOP), read-param, write-param and accept-if-match. Setting flag to true makes the encoder
 * set the opcode's high bit and write a length-prefixed param buffer after the operand. The class
 * also checks a parameter's length against its code's bounds, builds readable descriptions of
 * instructions, and recognises a CRC operand.
 */
package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants.ConnectedStatus;
import com.brinono.cgate.ccp.message.CcpConstants.OpCode;
import com.brinono.cgate.ccp.message.CcpConstants.OperandAction;
import com.brinono.cgate.ccp.message.CcpConstants.ParamCode;
import com.brinono.cgate.ccp.message.CcpConstants.PasswordStatus;
import com.brinono.cgate.ccp.message.CcpConstants.UnitType;

import java.io.IOException;

public final class CcpOperands {
	/**
	 * Flagged CRC action whose parameter is the given bytes; isCrcOperand accepts it only when
	 * that parameter is exactly two bytes.
	 */
	private static ActionInstruction crcOperand(byte[] bytes) throws IOException {
		ActionInstruction instruction = new ActionInstruction();
		instruction.opCode = OpCode.OPERAND_ACTION;
		instruction.setOperandAction(OperandAction.CRC);
		instruction.flag = true;
		instruction.param = new PacketBuffer(bytes);
		return instruction;
	}

	/**
	 * A flagged block instruction with no param set here; the encoder writes a block from its
	 * child instructions and its own buffer and length.
	 */
	public static BlockInstruction encryptionOperand() {
		BlockInstruction instruction = new BlockInstruction();
		instruction.opCode = OpCode.OPERAND_ACTION;
		instruction.setOperandAction(OperandAction.ENCRYPTION);
		instruction.flag = true;
		return instruction;
	}

	/**
	 * Unflagged, so the encoder writes only the opcode and operand bytes for it.
	 */
	public static ActionInstruction nopOperand() {
		ActionInstruction instruction = new ActionInstruction();
		instruction.opCode = OpCode.OPERAND_ACTION;
		instruction.setOperandAction(OperandAction.NOP);
		instruction.flag = false;
		return instruction;
	}

	/**
	 * Flagged NOP whose parameter is a single byte, 255.
	 */
	public static ActionInstruction nopMaskOperand() {
		ActionInstruction instruction = new ActionInstruction();
		instruction.opCode = OpCode.OPERAND_ACTION;
		instruction.setOperandAction(OperandAction.NOP);
		instruction.flag = true;
		instruction.param = new PacketBuffer().writeByte(255);
		return instruction;
	}

	/**
	 * No flag is set, so a read-param request is encoded as just opcode and operand; only a reply
	 * brings the parameter back.
	 */
	public static ActionInstruction readParamOperand(int param) {
		ActionInstruction instruction = new ActionInstruction();
		instruction.opCode = OpCode.READPARAM;
		instruction.operand = param;
		return instruction;
	}

	private static ActionInstruction paramOperandFor(ParamCode paramCode) {
		return readParamOperand(paramCode._value);
	}

	/**
	 * Flagged, so the given bytes are written after a length byte.
	 */
	public static ActionInstruction writeParamOperand(int param, byte[] bytes) throws IOException {
		ActionInstruction instruction = new ActionInstruction();
		instruction.opCode = OpCode.WRITEPARAM;
		instruction.operand = param;
		instruction.flag = true;
		instruction.param = new PacketBuffer(bytes);
		return instruction;
	}

	public static ActionInstruction acceptIfMatchOperand(int param, byte[] bytes) throws IOException {
		ActionInstruction instruction = new ActionInstruction();
		instruction.opCode = OpCode.ACCEPTIFMATCH;
		instruction.operand = param;
		instruction.flag = true;
		instruction.param = new PacketBuffer(bytes);
		return instruction;
	}

	/**
	 * Both bounds are inclusive. With min 1 and max 4, zero bytes or five bytes throw, and one to
	 * four bytes pass.
	 */
	public static void checkParamLength(byte[] bytes, ParamCode code) {
		int length = bytes.length;
		if (length < code._minLength) {
			throw new IllegalArgumentException(code.name() + " parameter cannot have less than "
				+ code._minLength + " bytes.");
		}
		if (length > code._maxLength) {
			throw new IllegalArgumentException(code.name() + " parameter cannot have more than "
				+ code._maxLength + " bytes.");
		}
	}

	/**
	 * The operand is shown as a number and, for READPARAM and OPERAND_ACTION, also as the name
	 * from the matching enum lookup. A param is shown as hex with no separator.
	 */
	public static String describe(Instruction instruction) {
		String description = "opCode=" + instruction.opCode.toString() + " operand=" + instruction.operand;
		if (instruction.opCode == OpCode.READPARAM) {
			description += " (" + ParamCode.fromValue(instruction.operand) + ")";
		} else if (instruction.opCode == OpCode.OPERAND_ACTION) {
			description += " (" + OperandAction.fromValue(instruction.operand) + ")";
		}
		if (instruction.param != null) {
			description += " arg=" + instruction.param.joinHex("");
			// Only for READPARAM with a parameter: for unit type, password status and connected
			// status, the first param byte is also decoded into its status enum.
			if (instruction.opCode == OpCode.READPARAM) {
				if (instruction.operand == ParamCode.UNITTYPE._value) {
					description += " (" + UnitType.fromValue(instruction.param.firstByte(0)) + ")";
				}
				if (instruction.operand == ParamCode.PASSWDSTATUS._value) {
					description += " (" + PasswordStatus.fromValue(instruction.param.firstByte(0)) + ")";
				}
				if (instruction.operand == ParamCode.CONNECTED._value) {
					description += " (" + ConnectedStatus.fromValue(instruction.param.firstByte(0)) + ")";
				}
			}
		}
		return description;
	}

	/**
	 * The checks short-circuit, so param is read only for a flagged CRC action, and it must hold
	 * exactly two bytes.
	 */
	public static boolean isCrcOperand(Instruction instruction) {
		return instruction.opCode == OpCode.OPERAND_ACTION
			&& OperandAction.fromValue(instruction.operand) == OperandAction.CRC
			&& instruction.flag
			&& instruction.param.buffer.size() == 2;
	}
}
