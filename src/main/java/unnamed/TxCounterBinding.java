package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class TxCounterBinding extends ParameterCallback
{
    public TxCounterBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Reports the network's "tx" count when read.
        this.networkValue.txCountParameter.value = this.networkValue.getCount( "tx" );
    }

    private CBusBaseNetwork networkValue;
}
