package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Writes the memory of a unit programmed in GOC mode: the address goes to the memory pointer,
 * then the data through the data window, as a GIU write does.
 */
public class GocWriteCommand extends GiuWriteCommand {

    /** Whether the dimmer's output is on; set by the caller from the unit before the write. */
    public boolean dimmerOn;

    private int unit;
    private int address;
    /**
     * Before setData, execute writes address 0 of unit 0 with no data bytes.
     */
    private int[] data = new int[0];
    private int count;
    private int slot;

    public GocWriteCommand() {
        super();
    }

    /**
     * Sets up a write of count bytes of values to GOC address of the unit; slot goes in the
     * write's offset byte, as in a direct memory write.
     */
    public void setData(int unit, int address, int slot, int[] values, int count) {
        this.unit = unit;
        this.address = address;
        // The caller's array is kept, not copied, so changes made to it before execute are what
        // gets sent.
        this.data = values;
        this.count = count;
        this.slot = slot;
    }

    /** Runs the write set up by setData. */
    @Override
    public void execute() throws CBusCommandException {
        // The pointer has to be set before the data window write, which lands where the pointer
        // points.
        sendAddress(unit, address, 2);
        // slot goes out as the offset byte.
        sendCommandWithData(unit, 1, slot, data, count);
    }
}
