package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.ParameterCallback;

/**
 * Read callback that rebuilds the Points property from the zone's current points each time it is
 * read.
 */
class AccessControlZone$1 extends ParameterCallback
{
  AccessControlZone$1(AccessControlZone paramAccessControlZone)
  {
    this.zone = paramAccessControlZone;
  } 

  @Override
  public final void onRead(){
    this.zone.pointsProperty.value=(this.zone.getPointList());
  }

  private AccessControlZone zone;
}
