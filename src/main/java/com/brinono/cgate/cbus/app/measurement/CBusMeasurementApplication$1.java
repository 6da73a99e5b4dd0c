package com.brinono.cgate.cbus.app.measurement;

import unnamed.ParameterCallback;
import unnamed.StringParameter;

class CBusMeasurementApplication$1
  extends ParameterCallback
{
  private CBusMeasurementApplication application;
  
  CBusMeasurementApplication$1(CBusMeasurementApplication application)
  {
    this.application = application;
  }
  
  @Override
  public final void onRead()
  {
    StringParameter property = this.application.devicesProperty;
    CBusMeasurementApplication measurementApplication = this.application;
    String str = "";
    for (int i = 0; i < 256; i++) {
      if (measurementApplication.devices[i] != null) {
        str = str + Integer.toString(i) + ",";
      }
    }
    property.value = (str.length() > 1 ? str.substring(0, str.length() - 1) : str);
  }
}
