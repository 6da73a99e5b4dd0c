package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Reports alarm1 as "cleared" for 0, "raised" for 1, and "unknown" for any other value.
 */
class CBusSecurityApplicationClosure9 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure9(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.alarm1) {
            case 0:
                this.application.alarm1Param.value = "cleared";
                return;
            case 1:
                this.application.alarm1Param.value = "raised";
                return;
            default:
                this.application.alarm1Param.value = "unknown";
                return;
        }
    }
}
