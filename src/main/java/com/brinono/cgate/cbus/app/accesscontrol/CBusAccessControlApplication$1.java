package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.ParameterCallback;

/**
 * Read callback that rebuilds the Zones property from the application's current zones each time it
 * is read.
 */
class CBusAccessControlApplication$1 extends ParameterCallback
{
  CBusAccessControlApplication$1(CBusAccessControlApplication paramCBusAccessControlApplication)
  {
    this.application = paramCBusAccessControlApplication;
  } 

  @Override
  public final void onRead(){
    this.application.zonesProperty.value=(this.application.getZoneList());
  }

  private CBusAccessControlApplication application;
}
