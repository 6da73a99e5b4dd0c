package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

class CBusIOUnit$1 extends ParameterCallback // to supply the area address setting with a value dynamically
{
    private CBusIOUnit unit;

    CBusIOUnit$1(CBusIOUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final void onRead()
    {
        // 0xff is reported when the unit has no master.
        if (this.unit.master != null)
            this.unit.areaSetting.value = this.unit.master.getAddress();

        else
            this.unit.areaSetting.value = 0xff;
    }
}
