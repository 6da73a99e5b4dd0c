package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Fills the IpAddress setting with dotted decimal octets each time it is read.
 */
class CBusLoraxPciUnit$1 extends ParameterCallback
{
    private CBusLoraxPciUnit unit;

    CBusLoraxPciUnit$1(CBusLoraxPciUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final void onRead()
    {
        this.unit.ipAddressSetting.value = this.unit.ipAddress[0] + "." + this.unit.ipAddress[1] + "." + this.unit.ipAddress[2] + "." + this.unit.ipAddress[3];
    }
}
