/*
 * Instruction that also carries a ResultCode, kept in a public field with a plain getter and
 * setter.
 */
package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants;

public final class ResultInstruction extends Instruction {
    public CcpConstants.ResultCode result;

    public final CcpConstants.ResultCode getResult() {
        return result;
    }

    public final void setResult(CcpConstants.ResultCode result) {
        this.result = result;
    }
}
