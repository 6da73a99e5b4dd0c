package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.SysEvent;

/**
 * Requests the unit MMI of a network (which addresses hold units, and which of them report an
 * error), once or several times merged, reporting progress to a listener.
 */
public class MmiRecovery
{
    private CBusBaseNetwork network;

    public MmiRecovery(CBusBaseNetwork network)
    {
        this.network = network;
    }

    /**
     * Sends one unit MMI. With logged set the progress is also written to the event log.
     */
    public final FileTypes requestMmi(AccessToken token, ResponseListener listener, boolean logged)
        throws CBusNetworkException
    {
        reportProgress(listener, "requesting unit MMI", logged);
        // A null map means the request failed or did not complete; this is reported before the
        // throw.
        UnitMap map = new NameValidator(network).queryUnits(token);
        if (map == null) {
            reportProgress(listener, "unit MMI failed", logged);
            throw new CBusNetworkException("MMI command failed");
        }
        FileTypes result = new FileTypes();
        // Copies as many entries as result holds. If map.entries is shorter, arraycopy throws.
        System.arraycopy(map.entries, 0, result.entries, 0, result.entries.length);
        return result;
    }

    /**
     * Sends the unit MMI 'times' times and merges the answers: a unit seen in any of them is
     * present, and an error seen in any of them stands.
     */
    public final FileTypes requestMmiRepeated(AccessToken token, int times, ResponseListener listener,
        boolean logged) throws CBusNetworkException
    {
        // The first request is always sent, even when times is 1 or less.
        FileTypes result = requestMmi(token, listener, logged);
        for (int i = 1; i < times; i++) {
            // Hiding the listener stops further rounds; the answers merged so far are returned.
            if (listener != null && listener.isHidden()) {
                break;
            }
            FileTypes next = requestMmi(token, listener, logged);
            for (int a = 0; a < result.entries.length; a++) {
                // The higher code wins, so an error (3) beats present (1), and any answer beats
                // absent (0).
                result.entries[a] = Math.max(result.entries[a], next.entries[a]);
            }
        }
        return result;
    }

    /**
     * Clears the error the gateway holds for every unit the MMI reports in error, so the next
     * MMI and sync judge those units afresh.
     */
    public final void clearUnitErrorsInline(AccessToken token, ResponseListener listener)
        throws CBusNetworkException
    {
        FileTypes mmi = requestMmi(token, listener, true);
        for (int address = 0; address < mmi.count; address++) {
            if (mmi.isUnitInError(address)) {
                CBusUnit unit = network.getUnit(address);
                // Addresses the network holds no unit for are still reported as cleared.
                if (unit != null) {
                    unit.errorText = "";
                }
                reportProgress(listener, "cleared error flag of unit " + address, true);
            }
        }
    }

    /** Gives text to the listener as a progress line, and to the event log when logged is set. */
    public static void reportProgress(ResponseListener listener, String text, boolean logged)
    {
        if (listener != null) {
            // The listener is optional; text still goes to the log when logged is set.
            listener.setLabel(text);
        }
        if (logged) {
            SysEvent.log(7, 753, null, text);
        }
    }
}
