package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads the memory of a dimmer programmed in GOC mode, through the memory pointer and data
 * window like a GIU read.
 */
public class GocReadCommand extends GiuReadCommand {

    /** Whether the dimmer's output is on; set by the caller from the unit before the read. */
    public boolean dimmerOn;

    public GocReadCommand() {
        super();
    }

    /** Reads count bytes from GOC address of the unit; null when they did not all come back. */
    public int[] recall(AccessToken token, int unit, int address, int count)
            throws CBusCommandException {
        // Runs the inherited recall with 2 as its last argument.
        recall(token, unit, address, count, 2);
        // The bytes are taken from read address 1 onward; the result is null if any of them is
        // still unread.
        return getData(1, count);
    }
}
