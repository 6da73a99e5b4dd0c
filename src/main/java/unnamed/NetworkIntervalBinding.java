package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkIntervalBinding extends ParameterCallback
{
    public NetworkIntervalBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Refreshes the exposed interval from the network whenever it is read.
        this.networkValue.intervalParameter.value = CBusBaseNetwork.readInterval( networkValue );
    }

    private CBusBaseNetwork networkValue;

}
