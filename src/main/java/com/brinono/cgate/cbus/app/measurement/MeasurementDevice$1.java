package com.brinono.cgate.cbus.app.measurement;

import unnamed.ParameterCallback;
import unnamed.StringParameter;

class MeasurementDevice$1
  extends ParameterCallback
{
  private MeasurementDevice device;
  
  MeasurementDevice$1(MeasurementDevice device)
  {
    this.device = device;
  }
  
  @Override
  public final void onRead()
  {
    StringParameter property = this.device.channelsProperty;
    MeasurementDevice measurementDevice = this.device;
    String str = "";
    for (int i = 0; i < 256; i++) {
      if (measurementDevice.channels[i] != null) {
        str = str + Integer.toString(i) + ",";
      }
    }
    property.value = (str.length() > 1 ? str.substring(0, str.length() - 1) : str);
  }
}
