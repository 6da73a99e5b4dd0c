package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;

/**
 * Copies the application name into its parameter each time it is read.
 */
class CBusSecurityApplicationClosure2 extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure2(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void onRead() {
        this.application.nameParam.value = this.application.name;
    }
}
