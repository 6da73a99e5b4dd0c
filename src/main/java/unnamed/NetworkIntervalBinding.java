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
        // Refreshes the exposed unit list from the network whenever it is read.
        this.networkValue.unitsProperty.value = CBusBaseNetwork.getUnitAddressesOf( networkValue );
    }

    private CBusBaseNetwork networkValue;

}
