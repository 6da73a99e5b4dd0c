package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads a unit's extended data link table (EDLT) with GIU-style addressing. The table address is
 * written to the memory pointer only on the initial read (later reads continue from where the
 * unit left it); the data read through the window is numbered from 0, so getData(0, n) gives it.
 */
public class EdltReadCommand extends MemoryAddressCommand {

    public EdltReadCommand() {
        super();
    }

    public void recall(AccessToken token, int unit, int address, int count, int addressBytes,
            boolean initialRead) throws CBusCommandException {
        this.token = token;
        if (initialRead) {
            sendAddress(unit, address, addressBytes);
        }
        // Reads through window address 1.
        prepareRead(unit, 1, count);
        readPrepared();
        // Reset after the read, so the data is indexed from 0 even though it was read at window
        // address 1.
        this.startAddress = 0;
    }
}
