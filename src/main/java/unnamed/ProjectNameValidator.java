package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;

/**
 * Checks project names given to the project commands and the project store. Each validate method
 * returns the normalised (upper-case) name, or null when the name is not acceptable.
 * An instance moves a unit of a network to another unit address on the bus.
 */
public final class ProjectNameValidator {

    private CBusBaseNetwork network;
    private AccessToken token;

    public ProjectNameValidator(CBusBaseNetwork network, AccessToken token) {
        this.network = network;
        this.token = token;
    }

    /**
     * Moves the unit at oldAddress to newAddress: reads the unit's serial number, then sends the
     * set-address-by-serial request, up to retries + 1 times, until the unit answers from its new
     * address. Without force, an address that already holds a unit is refused; with verify, the
     * unit must identify at its new address; with logged, the move is written to the event log.
     */
    public ReaddressResult readdress(int oldAddress, int newAddress, boolean force, boolean verify, boolean logged,
            int retries) {
        // An address outside 0 to maxUnits-1 is refused. Without force, an occupied address is
        // refused unless it is the unit's own. With force, the unit may be moved onto another
        // unit's address.
        if (newAddress < 0 || newAddress >= CBusBaseNetwork.maxUnits
                || (!force && oldAddress != newAddress && network.getUnit(newAddress) != null)) {
            return new ReaddressResult(-1);
        }
        UnitIdentifyCommand identify = new UnitIdentifyCommand();
        identify.bind(token, network);
        // The move request is addressed by serial number, so a unit that gives none cannot be
        // moved.
        if (!identify.identify(oldAddress) || identify.serial == null) {
            return new ReaddressResult(-1);
        }
        // The serial bytes are joined into one hex string for SerialNumber.
        String serialHex = "";
        for (int b : identify.serial) {
            serialHex += HexUtil.toHexByte(b);
        }
        int movedTo = -1;
        // A negative retries gives one attempt, and retries 2 gives up to three. The loop ends as
        // soon as a move is seen.
        for (int attempt = 0; attempt <= Math.max(retries, 0) && movedTo < 0; attempt++) {
            SerialNumberRequest request = new SerialNumberRequest();
            request.prepareRequest(new SerialNumber(serialHex), newAddress);
            request.bind(token, network);
            try {
                request.send();
                request.waitForResponse();
            } catch (CBusCommandException e) {
                // A failed send or wait still uses up an attempt.
                continue;
            }
            if (request.isComplete()) {
                // The address the answer came from wins over the requested one. When that address
                // is unknown, the request is taken to have moved the unit to newAddress.
                movedTo = request.getSourceAddress() >= 0 ? request.getSourceAddress() : newAddress;
            }
        }
        if (movedTo >= 0 && verify) {
            UnitIdentifyCommand check = new UnitIdentifyCommand();
            check.bind(token, network);
            // A failed check reports the move as failed, even though the unit may already sit at
            // movedTo.
            if (!check.identify(movedTo)) {
                movedTo = -1;
            }
        }
        // Success and failure are both logged.
        if (logged) {
            SysEvent.log(6, 762, network.signature, movedTo >= 0
                    ? "unit at address " + oldAddress + " moved to " + movedTo
                    : "unit at address " + oldAddress + " could not be moved to " + newAddress);
        }
        return new ReaddressResult(movedTo);
    }

    /**
     * A name for a project that is about to be created.
     */
    public static String validateNew(String name) {
        // All four checks normalise the same way. New and existing names differ only in what the
        // caller does next.
        return NameUtils.normalizeProjectName(name);
    }

    /**
     * A name that refers to a project that already exists.
     */
    public static String validateExisting(String name) {
        return NameUtils.normalizeProjectName(name);
    }

    public static String validate(String name) {
        return NameUtils.normalizeProjectName(name);
    }

    public static boolean isValid(String name) {
        return NameUtils.normalizeProjectName(name) != null;
    }
}
