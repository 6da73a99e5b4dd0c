/*
 * Counts unit failures for one network and decides whether another try is allowed. The limit is
 * read from network.error.units-failed each time shouldRetry runs.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.SysEvent;

public final class NetworkErrorTracker implements Debuggable
{
    private CBusBaseNetwork network;
    private int failures;
    
    public NetworkErrorTracker(final CBusBaseNetwork network) {
        this.failures = 0;
        this.network = network;
    }

    @Override
    public final DebugStrings getDebugStrings() {
        return null;
    }
    
    private void resetFailures() {
        this.failures = 0;
    }

    private void recordFailure() {
        ++this.failures;
    }
    
    private static void noOp() {
    }
    
    private boolean shouldRetry() {
        int int1 = 0;
        try {
            int1 = Integer.parseInt(this.network.getConfigValue("network.error.units-failed", "3"));
        }
        catch (NumberFormatException ex) {
            SysEvent.log(3, 935, this.network.signature, "Syntax error: bad network.error.units-failed value in C-Gate config");
        }
        // On a malformed limit the event is logged and the limit stays 0, so no retry is allowed;
        // with the default of 3, failure counts 0 to 2 allow a retry.
        if (this.failures >= int1) {
            return false;
        }
        return true;
    }
}
