/*
 * Represents one access point within a zone and publishes its state as a text Position property.
 * The property value is recomputed on every read by PositionCallback, which asks getPositionName
 * to map the numeric state2 field to a label.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.ManagedObject;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class AccessControlPoint
  extends ManagedObject
{
  private AccessControlZone zone;
  private int address;
  int state2 = -1;

  public AccessControlPoint(AccessControlZone paramAccessControlZone, int paramInt)
  {
    properties.register(positionProperty);

    this.signature.setNumber(paramInt, paramAccessControlZone, false);
  }

  public final String getPositionName(){
    String str;
    // Maps state2 -1 to unknown, 0 to open, 1 to closed, 2 to locked open and 3 to locked; any
    // other value, for example 7, also yields unknown.
    switch (this.state2){
    case -1:
      str = unknownLabel;
      break;
    case 0:
      str = openLabel;
      break;
    case 1:
      str = closedLabel;
      break;
    case 2:
      str = lockedOpenLabel;
      break;
    case 3:
      str = lockedLabel;
      break;
    default:
      str = unknownLabel;
      break;
    }

    return str;
  }

  private static int noState = -1;
  private static int unusedStateA;
  private static int unusedStateB;
  private static int unusedStateC;
  private static int unusedStateD;

   public static String unknownLabel = "unknown";
   public static String openLabel = "open";
   public static String closedLabel = "closed";
   public static String lockedOpenLabel = "locked open";
   public static String lockedLabel = "locked";
   
   /**
    * Field initializers run before the constructor body, so this property already exists when the
    * constructor registers it.
    */
   StringParameter positionProperty = new StringParameter("Position", "Current Position of this Access Point", 2, 8, new PositionCallback(this), "");

  static final class PositionCallback extends ParameterCallback
  {
    PositionCallback(AccessControlPoint paramAccessControlPoint)
    {
      this.point = paramAccessControlPoint;
    } 

    @Override
    public final void onRead(){
      this.point.positionProperty.value=(this.point.getPositionName());
    }

    private AccessControlPoint point;
  }
}
