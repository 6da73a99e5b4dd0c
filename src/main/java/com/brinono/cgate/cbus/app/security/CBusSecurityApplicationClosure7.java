package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Output5 reads "off" at 0 and "on" at 255. Any level in between reads "unknown".
 */
class CBusSecurityApplicationClosure7 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure7(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.output5) {
            case 0:
                this.application.output5Param.value = "off";
                return;
            case 255:
                this.application.output5Param.value = "on";
                return;
            default:
                this.application.output5Param.value = "unknown";
                return;
        }
    }
}
