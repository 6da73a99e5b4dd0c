package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Reports alarm5 as "cleared" for 0, "raised" for 1, and "unknown" for any other value.
 */
class CBusSecurityApplicationClosure13 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure13(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.alarm5) {
            case 0:
                this.application.alarm5Param.value = "cleared";
                return;
            case 1:
                this.application.alarm5Param.value = "raised";
                return;
            default:
                this.application.alarm5Param.value = "unknown";
                return;
        }
    }
}
