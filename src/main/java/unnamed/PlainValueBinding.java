package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class PlainValueBinding extends ParameterCallback
{
    public PlainValueBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Mirrors the network's plainValue field on read.
        this.networkValue.plainValueParameter.value = this.networkValue.plainValue;
    }

    private CBusBaseNetwork networkValue;
}
