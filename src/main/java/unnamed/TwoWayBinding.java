/*
 * Binds optionsProperty to the network's options field in both directions.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class TwoWayBinding extends ParameterCallback
{
    public TwoWayBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkBinding = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        // Mirrors the network's options on read.
        this.networkBinding.optionsProperty.value = this.networkBinding.options;
    }

    @Override
    public final void onWrite()
    {
        // Options are stored before observers are notified, so each observer reads the new value.
        this.networkBinding.options = this.networkBinding.optionsProperty.value;
        this.networkBinding.notifyInterfaceObservers();
    }

    private CBusBaseNetwork networkBinding;
}
