package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Reports alarm3 as "cleared" for 0, "raised" for 1, and "unknown" for any other value.
 */
class CBusSecurityApplicationClosure11 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure11(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.alarm3) {
            case 0:
                this.application.alarm3Param.value = "cleared";
                return;
            case 1:
                this.application.alarm3Param.value = "raised";
                return;
            default:
                this.application.alarm3Param.value = "unknown";
                return;
        }
    }
}
