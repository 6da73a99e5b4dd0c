/*
 * Instruction that holds a nested list of child instructions, plus a raw byte buffer with a
 * separate count of the bytes in use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class BlockInstruction extends Instruction {
    private List<Instruction> instructions = new ArrayList<>();
    /**
     * Starts as 32 bytes, and setBuffer can swap in any array; length, not buffer.length, says how
     * many bytes count.
     */
    public byte[] buffer = new byte[32];
    public int length;

    public final List<Instruction> getInstructions() {
        return instructions;
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public final int getLength() {
        return length;
    }

    public final void setLength(int length) {
        this.length = length;
    }
}
