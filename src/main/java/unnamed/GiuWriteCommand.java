package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Writes a unit's general input (GIU) address space: the GIU address goes to the memory pointer
 * (parameter 0), then the data is written through the data window (parameter 1) with
 * {@code A<n+2> 01 00 <data>}; the unit acknowledges with {@code 32 01 00}. Also sets the unit's
 * run flag, which halts or restarts its program while it is written.
 */
public class GiuWriteCommand extends MemoryAddressCommand {

    public GiuWriteCommand() {
        super();
    }

    /** Writes all of data at GIU address of the unit. */
    public void store(AccessToken token, int unit, int address, int[] data) throws CBusCommandException {
        // The token must be in place before sendAddress, because sendCal applies it to every
        // request this command sends.
        this.token = token;
        // Two address bytes, so the pointer write carries the GIU address as hh ll after the
        // parameter and offset bytes.
        sendAddress(unit, address, 2);
        sendCommandWithData(unit, 1, 0, data, data.length);
        // Only the reply to the data write is looked at, and any reply line counts as a response.
        if (!hasResponse()) {
            throw new CBusCommandException("No response to GIU store");
        }
    }

    /** Writes count bytes of data to parameter of the unit, at offset within it. */
    public void sendCommandWithData(int unit, int parameter, int offset, int[] data, int count)
            throws CBusCommandException {
        // Sets the unit used in the command header; a count of 0 leaves nothing to collect.
        prepareRead(unit, 0, 0);
        // count + 2 covers the parameter and offset bytes ahead of the data, so 3 data bytes give
        // a length of 5.
        StringBuilder sb = new StringBuilder(UnitCommand.toCommandCode(count + 2))
            .append(toHexByte(parameter & 0xFF)).append(toHexByte(offset & 0xFF));
        // Only the first count entries are sent, so count must not exceed data.length.
        for (int i = 0; i < count; i++) {
            sb.append(toHexByte(data[i] & 0xFF));
        }
        sendCal(sb.toString());
    }

    /**
     * Sets (run) or clears (halt) the run flag, bit 3 of the unit's status flags byte (62).
     */
    public void setRunFlag(AccessToken token, int unit, boolean run) throws CBusCommandException {
        // The flag write runs on its own UnitCommand, bound to this command's network.
        UnitCommand flag = new UnitCommand();
        flag.bind(token, network);
        // 8 is the mask of bit 3. A false result from setFlag becomes an exception.
        if (!flag.setFlag(token, unit, 62, 8, run)) {
            throw new CBusCommandException("Run flag not " + (run ? "set" : "cleared"));
        }
    }
}
