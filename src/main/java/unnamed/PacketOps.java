package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;
import com.brinono.cgate.ccp.message.CcpConstants.ConnectedStatus;
import com.brinono.cgate.ccp.message.CcpConstants.OpCode;
import com.brinono.cgate.ccp.message.CcpConstants.OperandAction;
import com.brinono.cgate.ccp.message.CcpConstants.PacketType;
import com.brinono.cgate.ccp.message.CcpConstants.ParamCode;
import com.brinono.cgate.ccp.message.CcpConstants.PasswordStatus;
import com.brinono.cgate.ccp.message.CcpConstants.UnitType;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * CCP Packet helper methods, that operate on
 * unwrapped packets.
 *
 */
public class PacketOps {

    private CBusNetworkUnraveller unraveller;

    public PacketOps(CBusNetworkUnraveller unraveller) {
    }

    public PacketOps() {
    }

    /**
     * Create a new request packet.
     *
     * @return The newly created packet
     */
    public static Packet createRequestPacket() {
        // Only the signature and packet type are set here; option, sequence number and
        // instructions are left as a new Packet has them.
        Packet p = new Packet();
        p.signature = 0xcb;
        p.type = PacketType.REQUEST;

        return p;
    }

    /**
     * Add a nop instruction to a packet.
     *
     * @param packet Packet to add instruction to
     */
    private static void addNopInstruction(Packet packet) {
        // The NOP gets flag false and no param is assigned, so it goes out without an argument.
        List<Instruction> instrList = packet.getInstructions();
        ActionInstruction instruction = new ActionInstruction();
        instruction.opCode = OpCode.OPERAND_ACTION;
        instruction.setOperandAction(OperandAction.NOP);
        instruction.flag = false;
        instrList.add(instruction);
    }

    /**
     * Add a nop instruction to a packet.
     *
     * @param packet Packet to add instruction to
     */
    private static void addNopInstructionWithCrcArg(Packet packet) {
        List<Instruction> instrList = packet.getInstructions();
        ActionInstruction instruction = new ActionInstruction();
        instruction.opCode = OpCode.OPERAND_ACTION;
        instruction.setOperandAction(OperandAction.NOP);
        // Unlike addNopInstruction, the flag is set because this NOP carries a one-byte argument.
        instruction.flag = true;
        // Parameter is one byte with value 0xff (fixed)
        instruction.param = new PacketBuffer().writeByte(0xff);
        instrList.add(instruction);
    }

    /**
     * Add an instruction to a packet to read a parameter.
     *
     * @param packet Packet to add the instruction to
     * @param param  Code of parameter to read
     */
    public static void addInstruction(Packet packet, int param) {
        List<Instruction> instrList = packet.getInstructions();
        Instruction instruction = CcpOperands.readParamOperand(param);
        instrList.add(instruction);
    }

    /**
     * Add an instruction to a packet to read a ParamCode parameter.
     *
     * @param packet Packet to add the instruction to
     * @param param  ParamCode of parameter to read
     */
    public static void addParam(Packet packet, ParamCode param) {
        addInstruction(packet, param._value);
    }

    /**
     * A non-negative length asks for an instruction whose flag is set and whose argument is
     * exactly that many bytes. A negative length asks for one whose flag is clear. The first match
     * in packet order wins, and no match throws NoSuchElementException naming the operand.
     */
    private static byte[] findOperandBytes(Packet packet, OpCode opCode, int operand, int length) {
        List<Instruction> instrList = packet.getInstructions();
        for (Instruction instruction : instrList) {
            if ((instruction.opCode == opCode) && (instruction.operand == operand)) {
                if ((instruction.flag == (length >= 0))
                        && ((instruction.param == null) || (instruction.param.buffer.size() == length))) {
                    return instruction.param.buffer.toByteArray();
                }
            }
        }
        throw new NoSuchElementException("Parameter not found : " + operand);
    }

    /**
     * Get param value from response (either broadcast or reply).
     *
     * @param packet Response to get param value from
     * @param param  ParamCode to get value for
     * @return Param value as a byte array
     * @throws NoSuchElementException When parameter value is not found
     */
    public static byte[] getParameterBytes(Packet packet, ParamCode param) {
        List<Instruction> iList = packet.getInstructions();
        for (Instruction i : iList) {
            // Only a flagged READPARAM whose argument size lies within the ParamCode's min and max
            // length counts. The first such instruction is returned, so a later one for the same
            // parameter is ignored.
            if (i.opCode == OpCode.READPARAM
                    && i.operand == param._value && i.flag
                    && i.param != null && i.param.buffer.size() >= param._minLength
                    && i.param.buffer.size() <= param._maxLength) {
                return i.param.buffer.toByteArray();
            }
        }
        // Parameter not found
        throw new NoSuchElementException("Parameter not found : " + param);
    }

    // the following code supports logging

    private static String describePackets(List<Packet> plist) {
        // An empty list gives an empty string, not a bare "Packets:" header.
        String s = "";
        // add packet descriptions to the string
        if (plist.size() > 0) {
            s += "Packets:";
            int pi = 0;
            for (Packet p : plist) {
                // Each packet is prefixed with its zero-based position in the list.
                s += "\n[" + pi + "] " + describePacket(p);
                pi += 1;
            }
        }
        return s;
    }

    /**
     * Builds a multi-line description for logging. Operands of READPARAM and OPERAND_ACTION
     * instructions are also shown by enum name.
     */
    public static String describePacket(Packet p) {
        String s = "sig=" + p.signature
                + " type=" + p.type.name()
                + " opt=" + p.option
                + " seqnum=" + p.seqNum;
        if (p.getInstructions().size() > 0) {
            s += "\n  Instructions:";
            int ins_num = 0;
            for (Instruction instr : p.getInstructions()) {
                s += "\n  [" + ins_num + "] ";
                s += "opCode=" + instr.opCode.toString() + " operand=" + instr.operand;
                if (instr.opCode == OpCode.READPARAM) {
                    s += " (" + ParamCode.fromValue(instr.operand) + ")";
                } else if (instr.opCode == OpCode.OPERAND_ACTION) {
                    s += " (" + OperandAction.fromValue(instr.operand) + ")";
                }
                if (instr.param != null) {
                    s += " arg=" + instr.param.joinHex("");
                    if (instr.opCode == OpCode.READPARAM) {
                        // Only the first argument byte is decoded, and only for these three
                        // parameters; every argument byte still appears in the hex dump above.
                        if (instr.operand == ParamCode.UNITTYPE._value)
                            s += " (" + UnitType.fromValue(instr.param.firstByte(0)) + ")";
                        if (instr.operand == ParamCode.PASSWDSTATUS._value)
                            s += " (" + PasswordStatus.fromValue(instr.param.firstByte(0)) + ")";
                        if (instr.operand == ParamCode.CONNECTED._value)
                            s += " (" + ConnectedStatus.fromValue(instr.param.firstByte(0)) + ")";
                    }
                }
                ins_num += 1;
            }
        }
        return s;
    }

    /**
     * True only when the last instruction is a flagged CRC operand action with a two-byte
     * argument. An empty packet never has a trailing CRC.
     */
    private static boolean hasTrailingCrc(Packet packet) {
        boolean hasCrc = false;

        if (packet.getInstructions().size() > 0)  {
            Instruction i = packet.getInstructions().get(packet.getInstructions().size() - 1);

            if (i.opCode == OpCode.OPERAND_ACTION) {
                if (   (OperandAction.fromValue(i.operand) == OperandAction.CRC)
                    && (i.flag)
                    && (i.param.buffer.size() == 2)) {
                    hasCrc = true;
                }
            }
        }

        return hasCrc;
    }
}
