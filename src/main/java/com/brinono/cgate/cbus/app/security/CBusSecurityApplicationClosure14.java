package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Copies the current message into its parameter each time it is read.
 */
class CBusSecurityApplicationClosure14 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure14(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        this.application.messageParam.value = this.application.message;
    }
}
