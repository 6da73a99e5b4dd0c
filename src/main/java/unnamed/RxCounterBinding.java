/*
 * Fills rxQueueProperty on each read with the text that the network's describeQueue returns for
 * the "rx" queue.
 */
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
        // Reports the network's "rx" queue when read.
        this.networkValue.rxQueueProperty.value = this.networkValue.describeQueue( "rx" );
    }

    private CBusBaseNetwork networkValue;
}
