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
        // Refreshes the exposed value from the network whenever it is read.
        this.networkValue.valueParameter.value = CBusBaseNetwork.readValue( networkValue );
    }

    private CBusBaseNetwork networkValue;
}
