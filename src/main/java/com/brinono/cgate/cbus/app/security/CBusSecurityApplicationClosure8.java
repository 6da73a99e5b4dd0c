package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * In tamper, 0 reads as "detected" and 1 as "corrected". Any other value reads "unknown".
 */
class CBusSecurityApplicationClosure8 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure8(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        switch (this.application.tamper) {
            case 0:
                this.application.tamperParam.value = "detected";
                return;
            case 1:
                this.application.tamperParam.value = "corrected";
                return;
            default:
                this.application.tamperParam.value = "unknown";
                return;
        }
    }
}
