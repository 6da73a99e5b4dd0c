/*
 * Base for one CCP instruction: an opcode, an int operand, a flag and an optional parameter
 * buffer. The operand is kept as a raw int, so one field serves READPARAM codes and operand-action
 * codes alike.
 */
package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants;

public abstract class Instruction {
    public CcpConstants.OpCode opCode;
    public int operand;
    /**
     * PacketHelper sets it together with a param when building, and its lookups need it set before
     * reading a param.
     */
    public boolean flag;
    public PacketBuffer param;

    public final CcpConstants.OpCode getOpCode() {
        return opCode;
    }

    public final void setOpCode(CcpConstants.OpCode opCode) {
        this.opCode = opCode;
    }

    public final int getOperand() {
        return operand;
    }

    public final void setOperand(int operand) {
        this.operand = operand;
    }

    public final CcpConstants.OperandAction getOperandAction() {
        // Maps the stored int back through OperandAction.fromValue; what comes back for a code
        // with no matching action depends on that method.
        return CcpConstants.OperandAction.fromValue(operand);
    }

    public final void setOperandAction(CcpConstants.OperandAction operand) {
        // Stores only the action's numeric _value, so a later getOperand returns the raw code.
        this.operand = operand._value;
    }

    public final boolean isFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    public final PacketBuffer getParam() {
        return param;
    }

    public final void setParam(PacketBuffer param) {
        this.param = param;
    }
}
