package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Output4 reads "off" at 0 and "on" at 255. Any level in between reads "unknown".
 */
class CBusSecurityApplicationClosure6 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure6(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.output4) {
            case 0:
                this.application.output4Param.value = "off";
                return;
            case 255:
                this.application.output4Param.value = "on";
                return;
            default:
                this.application.output4Param.value = "unknown";
                return;
        }
    }
}
