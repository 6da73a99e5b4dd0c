/*
 * Fills txQueueProperty on each read with the text that the network's describeQueue returns for
 * the "tx" queue.
 */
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
        // Reports the network's "tx" queue when read.
        this.networkValue.txQueueProperty.value = this.networkValue.describeQueue( "tx" );
    }

    private CBusBaseNetwork networkValue;
}
