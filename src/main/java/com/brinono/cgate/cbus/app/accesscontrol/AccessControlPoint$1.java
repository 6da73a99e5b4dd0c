package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.ParameterCallback;

/**
 * Read callback that recomputes the Position property text from the point's state code every time
 * the property is read.
 */
class AccessControlPoint$1 extends ParameterCallback
{
  AccessControlPoint$1(AccessControlPoint paramAccessControlPoint)
  {
    this.point = paramAccessControlPoint;
  } 

  @Override
  public final void onRead(){
    this.point.positionProperty.value=(this.point.getPositionName());
  }

  private AccessControlPoint point;
}
