package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads a unit's paged scratch pad: selects the page of the start address ({@code 39 pp}, answered
 * by {@code 81 pp}), then reads the bytes like a memory read.
 */
public class ScratchPadReadCommand extends MemoryReadCommand {

    public ScratchPadReadCommand() {
        super();
    }

    @Override
    public void execute() throws CBusCommandException {
        // The page is the high byte of startAddress: start 0x0312 selects page 0x03 before the
        // read.
        sendCal("39" + toHexByte((startAddress >> 8) & 0xFF));
        super.execute();
    }
}
