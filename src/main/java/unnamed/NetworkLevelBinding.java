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
        // Refreshes the exposed group list from the network whenever it is read.
        this.networkValue.groupsProperty.value = CBusBaseNetwork.getDefaultApplicationNameOf( networkValue );
    }

    private CBusBaseNetwork networkValue;
}
