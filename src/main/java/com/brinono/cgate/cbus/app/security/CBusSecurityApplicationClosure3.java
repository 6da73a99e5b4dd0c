package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Output3 reads "off" at 0 and "on" at 255. Any level in between reads "unknown".
 */
class CBusSecurityApplicationClosure3 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure3(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.output3) {
            case 0:
                this.application.output3Param.value = "off";
                return;
            case 255:
                this.application.output3Param.value = "on";
                return;
            default:
                this.application.output3Param.value = "unknown";
                return;
        }
    }
}
