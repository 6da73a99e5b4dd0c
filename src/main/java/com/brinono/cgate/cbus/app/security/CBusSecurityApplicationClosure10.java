package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Reports alarm2 as "cleared" for 0, "raised" for 1, and "unknown" for any other value.
 */
class CBusSecurityApplicationClosure10 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure10(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.alarm2) {
            case 0:
                this.application.alarm2Param.value = "cleared";
                return;
            case 1:
                this.application.alarm2Param.value = "raised";
                return;
            default:
                this.application.alarm2Param.value = "unknown";
                return;
        }
    }
}
