package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Resynchronises the applications of a network: sends a status request for every application the
 * network holds, so the group levels are read again from the bus.
 */
public final class CommandSender
{
    /** Access token the status requests are sent under. */
    public AccessToken command;

    private CBusBaseNetwork network;

    public final void setNetwork(CBusBaseNetwork network)
    {
        this.network = network;
    }

    /**
     * Sends one status request per application, in address order; the first failure stops the
     * rest and is passed to the caller.
     */
    public final void send() throws CBusCommandException
    {
        // setNetwork must be called before send().
        CBusApplication[] applications = network.getApplications();
        // The array index is the application address used in the request. Empty slots are skipped,
        // so earlier requests stay sent when a later one fails.
        for (int app = 0; app < applications.length; app++)
        {
            if (applications[app] == null)
            {
                continue;
            }
            ChannelStatusRequest request = new ChannelStatusRequest();
            request.requestLevel(app);
            request.setContext(command);
            request.setNetwork(network);
            request.send();
        }
    }
}
