package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkPortBinding extends ParameterCallback
{
    public NetworkPortBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Refreshes the exposed interface state from the network whenever it is read.
        this.networkValue.interfaceStateProperty.value = CBusBaseNetwork.getInterfaceStateOf( networkValue );
    }

    private CBusBaseNetwork networkValue;
}
