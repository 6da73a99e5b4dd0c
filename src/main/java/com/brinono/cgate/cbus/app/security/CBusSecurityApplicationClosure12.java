package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Reports alarm4 as "cleared" for 0, "raised" for 1, and "unknown" for any other value.
 */
class CBusSecurityApplicationClosure12 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure12(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.alarm4) {
            case 0:
                this.application.alarm4Param.value = "cleared";
                return;
            case 1:
                this.application.alarm4Param.value = "raised";
                return;
            default:
                this.application.alarm4Param.value = "unknown";
                return;
        }
    }
}
