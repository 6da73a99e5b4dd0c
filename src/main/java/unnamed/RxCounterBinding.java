package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class RxCounterBinding extends ParameterCallback
{
    public RxCounterBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Reports the network's "rx" count when read.
        this.networkValue.rxCountParameter.value = this.networkValue.getCount( "rx" );
    }

    private CBusBaseNetwork networkValue;
}
