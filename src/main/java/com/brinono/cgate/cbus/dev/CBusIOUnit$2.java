package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

class CBusIOUnit$2 extends ParameterCallback // to supply the group list setting with a value dynamically
{
    private CBusIOUnit unit;

    CBusIOUnit$2(CBusIOUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final void onRead()
    {
        // Recomputed from the attached groups on every read.
        this.unit.groupListSetting.value = this.unit.getGroupList();
    }
}
