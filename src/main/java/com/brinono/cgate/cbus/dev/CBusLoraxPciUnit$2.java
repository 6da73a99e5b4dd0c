package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Fills the MacAddress setting each time it is read, as colon-separated two-digit uppercase hex,
 * the same form as getMacAddressString.
 */
class CBusLoraxPciUnit$2 extends ParameterCallback
{
    private CBusLoraxPciUnit unit;

    CBusLoraxPciUnit$2(CBusLoraxPciUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final void onRead()
    {
        this.unit.macAddressSetting.value = String.format("%02X", this.unit.macAddress[0]) + ":" + String.format("%02X", this.unit.macAddress[1]) + ":" + String.format("%02X", this.unit.macAddress[2]) + ":" + String.format("%02X", this.unit.macAddress[3]) + ":" + String.format("%02X", this.unit.macAddress[4]) + ":" + String.format("%02X", this.unit.macAddress[5]);
    }
}
