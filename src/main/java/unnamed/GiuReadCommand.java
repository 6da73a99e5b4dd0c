package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads a unit's general input (GIU) address space: the GIU address is written to the unit's
 * memory pointer (parameter 0), then the bytes are read through the data window at memory
 * address 1, so getData(1, n) gives them.
 */
public class GiuReadCommand extends MemoryAddressCommand {

    public GiuReadCommand() {
        super();
    }

    /**
     * Reads count bytes from GIU address of the unit; the address is sent as addressBytes bytes.
     */
    public void recall(AccessToken token, int unit, int address, int count, int addressBytes)
            throws CBusCommandException {
        this.token = token;
        // The pointer is written on every call, so each read starts at the given address.
        sendAddress(unit, address, addressBytes);
        // Read through window address 1, which is why getData starts at 1.
        prepareRead(unit, 1, count);
        readPrepared();
    }
}
