package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkValueBinding extends ParameterCallback
{
    public NetworkValueBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Refreshes the exposed application list from the network whenever it is read.
        this.networkValue.applicationsProperty.value = CBusBaseNetwork.getApplicationAddresses( networkValue );
    }

    private CBusBaseNetwork networkValue;
}
