package com.brinono.cgate.cbus.app.security;

import unnamed.ParameterCallback;
import unnamed.StringParameter;

/**
 * Fills the zone list parameter on read, built from the zones array.
 */
class CBusSecurityApplicationClosure extends ParameterCallback {
    private CBusSecurityApplication application;

    CBusSecurityApplicationClosure(CBusSecurityApplication application) {
        super();
        this.application = application;
    }

    // Builds a comma-separated list of the zones that are present
    @Override
    public final void onRead() {
        StringParameter parameter;
        int i;
        parameter = this.application.zoneListParam;
        CBusSecurityApplication application = this.application;
        String list = "";
        for (int zone = 0; zone < CBusSecurityApplication.zoneCount; zone++) {
            if (application.zones[zone] != null) {
                list = new StringBuilder().append(list).append(Integer.toString(zone)).append(",").toString();
            }
        }
        // Drops the trailing comma. An empty list stays "". Example: zones 1 and 4 give "1,4".
        if (list.length() > 1) {
            i = list.length() - 1;
        } else {
            i = list.length();
        }
        parameter.value = list.substring(0, i);
    }
}
