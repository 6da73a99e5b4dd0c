package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Fills the Channels setting from the live channel list each time it is read.
 */
class CBusGeneralInputUnit$1 extends ParameterCallback
{
    private CBusGeneralInputUnit unit;

    CBusGeneralInputUnit$1(CBusGeneralInputUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final void onRead()
    {
        this.unit.channelListSetting.value = this.unit.getChannelAddresses();
    }
}
