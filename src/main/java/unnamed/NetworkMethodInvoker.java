package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.expose.MethodNotFoundException;

import java.util.StringTokenizer;

/**
 * This class lets the object model connect into the network
 * processing.
 */
public final class NetworkMethodInvoker extends ParameterCallback
{
    /**
     * When the object model runs the method, call the network's process routine
     */
    @Override
    public final MethodResult execute(
        StringTokenizer st, ResponseListener listener
        )
    throws MethodNotFoundException
    {
        // The false argument and the listener are handed through. The result always reports
        // success, whatever the tokens say.
        baseNetwork.runDefaultApplication( false, listener );
        return new MethodResult( true );
    }

    public NetworkMethodInvoker( CBusBaseNetwork baseNetwork )
    {
        this.baseNetwork = baseNetwork;
    }

    private CBusBaseNetwork baseNetwork;
}
