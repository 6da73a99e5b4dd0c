package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Output1 reads "off" at 0 and "on" at 255. Any level in between reads "unknown".
 */
class CBusSecurityApplicationClosure4 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure4(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.output1) {
            case 0:
                this.application.output1Param.value = "off";
                return;
            case 255:
                this.application.output1Param.value = "on";
                return;
            default:
                this.application.output1Param.value = "unknown";
                return;
        }
    }
}
