/*
 * Static helpers to build, query and describe CCP packets. createPacket starts a request, and the
 * add methods append instructions to the packet's live list. Lookups scan that list in order,
 * return the first matching parameter's bytes, and throw NoSuchElementException when none match.
 * describePacket turns a packet into multi-line text, naming enum values for known opcodes and a
 * few parameter codes.
 */
package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants;

import java.util.List;
import java.util.NoSuchElementException;

public final class PacketHelper {

    /**
     * New packets get signature 203 and type REQUEST; name stays null, option and seqNum stay 0,
     * and the instruction list starts empty.
     */
    public static Packet createPacket() {
        Packet packet = new Packet();

        packet.setSignature(203);
        packet.setType(CcpConstants.PacketType.REQUEST);
        return packet;
    }

    /**
     * Appends a NOP operand action with the flag clear and no param.
     */
    private static void addNopAction(Packet packet) {
        List<Instruction> instructions = packet.getInstructions();

        ActionInstruction instruction = new ActionInstruction();
        instruction.setOpCode(CcpConstants.OpCode.OPERAND_ACTION);
        instruction.setOperandAction(CcpConstants.OperandAction.NOP);
        instruction.setFlag(false);
        instructions.add(instruction);
    }

    /**
     * Appends a NOP operand action with the flag set and a one-byte param holding 0xFF.
     */
    private static void addNopWithParam(Packet packet) {
        List<Instruction> instructions = packet.getInstructions();

        ActionInstruction instruction = new ActionInstruction();
        instruction.setOpCode(CcpConstants.OpCode.OPERAND_ACTION);
        instruction.setOperandAction(CcpConstants.OperandAction.NOP);
        instruction.setFlag(true);

        PacketBuffer param = new PacketBuffer()
                .writeByte(0xFF);
        instruction.setParam(param);
        instructions.add(instruction);
    }

    /**
     * The instruction is built by CcpOperands.readParamOperand from the raw operand and appended
     * at the end of the list.
     */
    public static void addInstruction(Packet packet, int operand) {
        List<Instruction> instructions = packet.getInstructions();

        Instruction instruction = CcpOperands.readParamOperand(operand);
        instructions.add(instruction);
    }

    /**
     * Adds by the ParamCode's numeric _value.
     */
    public static void addParam(Packet packet, CcpConstants.ParamCode paramCode) {
        addInstruction(packet, paramCode._value);
    }

    /**
     * Matches opcode, operand, and a flag equal to (length >= 0): a length of 0 or more needs the
     * flag set, and a negative one needs it clear. A match whose param is present but not exactly
     * length bytes is skipped, so a 2-byte request passes over a 3-byte param and keeps scanning.
     */
    private static byte[] findOperandBytes(Packet packet, CcpConstants.OpCode opCode, int operand, int length) {
        List<Instruction> instructions = packet.getInstructions();

        for (Instruction instruction : instructions) {
            if (instruction.getOpCode() == opCode
                    && instruction.getOperand() == operand
                    && instruction.isFlag() == length >= 0) {
                if (instruction.getParam() != null
                        && instruction.getParam().buffer.size() != length) {
                    continue;
                }
                return instruction.getParam().buffer.toByteArray();
            }
        }

        throw new NoSuchElementException("Parameter not found : " + operand);
    }

    /**
     * Returns the first flagged READPARAM for this code whose param length lies within the code's
     * inclusive range. With a minimum of 1 and a maximum of 2, a 3-byte param is skipped and the
     * scan goes on; if nothing fits, NoSuchElementException is thrown.
     */
    public static byte[] getParamValue(Packet packet, CcpConstants.ParamCode paramCode) {
        List<Instruction> instructions = packet.getInstructions();
        for (Instruction instruction : instructions) {
            if (instruction.getOpCode() == CcpConstants.OpCode.READPARAM
                    && instruction.getOperand() == paramCode._value
                    && instruction.isFlag()
                    && instruction.getParam() != null
                    && instruction.getParam().buffer.size() >= paramCode._minLength
                    && instruction.getParam().buffer.size() <= paramCode._maxLength) {
                return instruction.getParam().buffer.toByteArray();
            }
        }

        throw new NoSuchElementException("Parameter not found : " + paramCode);
    }


    /**
     * An empty list gives an empty string. Otherwise a "Packets:" heading is followed by one line
     * per packet, numbered from 0 as "[0] ", "[1] ", and so on.
     */
    private static String describePackets(List<Packet> responses) {
        String result = "";
        if (responses.size() > 0) {
            result += "Packets:";

            int index = 0;
            for (Packet response : responses) {
                result += "\n" + "[" + index + "] " + describePacket(response);
                index++;
            }
        }

        return result;
    }

    /**
     * Header line first. getType().name() needs a non-null type, which createPacket provides.
     */
    public static String describePacket(Packet packet) {
        String result = "sig=" + packet.getSignature()
                + " type=" + packet.getType().name()
                + " opt=" + packet.getOption()
                + " seqnum=" + packet.getSeqNum();


        if (packet.getInstructions().size() > 0) {
            result += "\n  Instructions:";
            int index = 0;
            for (Instruction instruction : packet.getInstructions()) {
                String line = "opCode=" + instruction.getOpCode().toString()
                        + " operand=" + instruction.getOperand();

                // The raw operand is also shown as a ParamCode for READPARAM or as an
                // OperandAction for operand actions; other opcodes show only the number.
                if (instruction.getOpCode() == CcpConstants.OpCode.READPARAM) {
                    line += " (" + CcpConstants.ParamCode.fromValue(instruction.getOperand()) + ")";
                } else if (instruction.getOpCode() == CcpConstants.OpCode.OPERAND_ACTION) {
                    line += " (" + CcpConstants.OperandAction.fromValue(instruction.getOperand()) + ")";
                }
                if (instruction.getParam() != null) {
                    // The param prints as hex with no separator.
                    line += " arg=" + instruction.getParam().joinHex("");

                    // For the unit-type, password-status and connected parameters, the first param
                    // byte is also decoded to its enum name.
                    if (instruction.getOpCode() == CcpConstants.OpCode.READPARAM) {
                        if (instruction.getOperand() == CcpConstants.ParamCode.UNITTYPE._value) {
                            line += " (" + CcpConstants.UnitType.fromValue(instruction.getParam().firstByte(0)) + ")";
                        }
                        if (instruction.getOperand() == CcpConstants.ParamCode.PASSWDSTATUS._value) {
                            line += " (" + CcpConstants.PasswordStatus.fromValue(instruction.getParam().firstByte(0)) + ")";
                        }
                        if (instruction.getOperand() == CcpConstants.ParamCode.CONNECTED._value) {
                            line += " (" + CcpConstants.ConnectedStatus.fromValue(instruction.getParam().firstByte(0)) + ")";
                        }
                    }
                }

                // Each instruction line is indented two spaces and numbered from 0 within the
                // packet.
                result += "\n  [" + index + "] " + line;
                index++;
            }
        }

        return result;
    }

    /**
     * True only when the last instruction is a flagged CRC operand action carrying exactly 2 param
     * bytes. An empty packet, or a CRC that is not last, gives false.
     */
    private static boolean hasCrcTrailer(Packet request) {
        if (request.getInstructions().size() > 0) {
            Instruction instruction = request.getInstructions().get(request.getInstructions().size() - 1);
            if (instruction.getOpCode() != CcpConstants.OpCode.OPERAND_ACTION) {
                return false;
            }
            if (CcpConstants.OperandAction.fromValue(instruction.getOperand()) != CcpConstants.OperandAction.CRC) {
                return false;
            }
            if (!instruction.isFlag()) {
                return false;
            }
            if (instruction.getParam().buffer.size() != 2) {
                return false;
            }

            return true;
        }

        return false;
    }


}
