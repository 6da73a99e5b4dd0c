/*
 * Mutable CCP packet: header fields plus an ordered list of instructions. PacketHelper builds
 * packets by appending to the list that getInstructions returns, and reads them back by scanning
 * that same list in order.
 */
package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants;

import java.util.ArrayList;
import java.util.List;

public final class Packet {
    public String name;
    /**
     * PacketHelper.createPacket sets 203 here for new requests.
     */
    public int signature;
    public CcpConstants.PacketType type;
    public int option;
    /**
     * Starts at 0 and is not set by createPacket.
     */
    public int seqNum;
    /**
     * Created once in the constructor and never replaced; callers change the packet by editing
     * this returned list.
     */
    private List<Instruction> instructions;

    public Packet() {
        this.instructions = new ArrayList<>();
    }

    public final List<Instruction> getInstructions() {
        return instructions;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getSignature() {
        return signature;
    }

    public final void setSignature(int signature) {
        this.signature = signature;
    }

    public final CcpConstants.PacketType getType() {
        return type;
    }

    public final void setType(CcpConstants.PacketType type) {
        this.type = type;
    }

    public final int getOption() {
        return option;
    }

    public final void setOption(int option) {
        this.option = option;
    }

    public final int getSeqNum() {
        return seqNum;
    }

    public final void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }
}
