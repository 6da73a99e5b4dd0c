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
        // Mirrors forceTwoWay on read.
        this.networkBinding.forceTwoWayParameter.value = this.networkBinding.forceTwoWay;
    }

    @Override
    public final void onWrite()
    {
        this.networkBinding.forceTwoWay = this.networkBinding.forceTwoWayParameter.value;
        // The network is told after the field changes, so it sees the new value.
        this.networkBinding.forceTwoWayChanged();
    }

    private CBusBaseNetwork networkBinding;
}
