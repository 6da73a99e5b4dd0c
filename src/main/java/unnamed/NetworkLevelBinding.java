package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkLevelBinding extends ParameterCallback
{
    public NetworkLevelBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Refreshes the exposed level from the network whenever it is read.
        this.networkValue.levelParameter.value = CBusBaseNetwork.readLevel( networkValue );
    }

    private CBusBaseNetwork networkValue;
}
