/*
 * Tracks traffic for one network in a RollingMetric and reports average counts per interval over
 * chosen windows. Sends and receives both add 1 to the same metric, so every rate covers combined
 * traffic, and each rate query also rolls the metric forward, zeroing buckets for intervals that
 * passed without traffic.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;
import com.brinono.cgate.debug.DebugStrings;

public final class CBusSerialHandler implements Debuggable {

    private CBusBaseNetwork network;
    public RollingMetric metric = new RollingMetric(60);  // Rolling traffic history.

    public CBusSerialHandler(CBusBaseNetwork network) {
        this.network = network;
    }

    public final void recordReceive() {
        metric.add(1);
    }

    public final void recordSend() {
        metric.add(1);
    }

    private double averageRate5() {
        return metric.averageOver(5);
    }

    public final double averageRate(int window) {
        return metric.averageOver(window);
    }

    /**
     * A window of 1 reads the last completed interval rather than the one still filling, because
     * averageOver steps back one bucket.
     */
    public final double currentRate() {
        return metric.averageOver(1);
    }

    /**
     * Returns true when that last-interval rate is below 10 on a bridge network and below 5 on any
     * other network.
     */
    private boolean isCongested() {
        if (network instanceof CBusBridgeNetwork)
        {
            if (currentRate() < 10)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (currentRate() < 5)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    @Override
    public final DebugStrings getDebugStrings() {
        DebugStrings strings = new DebugStrings();
        strings.add("Traffic: ");
        strings.addAll(metric.getDebugStrings().indent(1));
        return strings;
    }
}
