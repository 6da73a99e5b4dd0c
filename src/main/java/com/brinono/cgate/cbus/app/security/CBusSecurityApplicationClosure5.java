package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Output2 reads "off" at 0 and "on" at 255. Any level in between reads "unknown".
 */
class CBusSecurityApplicationClosure5 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure5(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.output2) {
            case 0:
                this.application.output2Param.value = "off";
                return;
            case 255:
                this.application.output2Param.value = "on";
                return;
            default:
                this.application.output2Param.value = "unknown";
                return;
        }
    }
}
