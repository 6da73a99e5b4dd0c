/*
 * Keeps targetInterfaceStateProperty in step with the network's targetState field by copying the
 * field into the property on each read.
 */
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
        // Mirrors the network's targetState field on read.
        this.networkValue.targetInterfaceStateProperty.value = this.networkValue.targetState;
    }

    private CBusBaseNetwork networkValue;
}
