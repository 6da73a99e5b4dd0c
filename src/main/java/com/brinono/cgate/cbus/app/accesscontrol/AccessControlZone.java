/*
 * Holds the access points of one zone in an array indexed by point number and turns point address
 * strings into entity lists. Points are created on demand, either by addPoints when its create
 * flag is set or by getPoint and createPoint. A Points property reports the numbers of the points
 * that exist.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import com.brinono.cgate.sys.AddressSyntaxException;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusApplication;
import unnamed.EntityList;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class AccessControlZone
  extends BusNetVar
{
  public static int minAddress = 0;
  public static int maxAddress = 254;
  private static int arraySize = maxAddress + 1;
  public static int addressLimit = 255;
  /**
   * Length 256, from arraySize 255 plus one; the methods here use indices 0 to 254.
   */
  AccessControlPoint[] points = new AccessControlPoint[arraySize + 1];

  public AccessControlZone(int paramInt, CBusApplication paramCBusApplication)
  {
    super(paramInt, paramCBusApplication);
    properties.register(pointsProperty);

    signature.setNumber(paramInt, paramCBusApplication, false);
  }

  public final void addPoints(String paramString, EntityList paramEntityList, boolean paramBoolean)
    throws AddressSyntaxException
  {
    // The wildcard adds every existing point from 0 to 254 and never creates any.
    if (paramString.equals("*"))
    {
      for (int j = 0; j < addressLimit; j++) {
        if (this.points[j] != null) {
          paramEntityList.add(this.points[j]);
        }
      }
      return;
    }
    int i;
    try
    {
      i = AddressResolver.parseNumberInRange(paramString, 0, addressLimit - 1);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      throw new AddressSyntaxException("Invalid Access Control Point address");
    }

    // An existing point is reused; a missing one is created only when paramBoolean is true,
    // otherwise the address is rejected.
    if (this.points[i] != null) {
      paramEntityList.add(this.points[i]);
    }
    else if (paramBoolean) {
      this.points[i] = new AccessControlPoint(this, i);
      paramEntityList.add(this.points[i]);
    } else {
      throw new AddressSyntaxException("Non-existent Access Control Point address");
    }
  }

  /**
   * Synchronized so the check and the store happen together; returns false for numbers outside 0
   * to 254 or for a point that already exists.
   */
  public final synchronized boolean createPoint(int paramInt){
    if ((paramInt < 0) || (paramInt > maxAddress)) {
      return false;
    }
    if (this.points[paramInt] != null) {
      return false;
    }

    this.points[paramInt] = new AccessControlPoint(this, paramInt);
    return true;
  }

  public final AccessControlPoint getPoint(int paramInt, boolean paramBoolean){
    AccessControlPoint localAccessControlPoint = null;

    if ((paramInt < 0) || (paramInt > maxAddress)) {
      return localAccessControlPoint;
    }

    // A missing in-range point is created through createPoint and then read back from the array.
    if (((localAccessControlPoint = this.points[paramInt]) == null) && 
      (createPoint(paramInt))) {
      localAccessControlPoint = this.points[paramInt];
    }

    if (localAccessControlPoint != null) {
      return (AccessControlPoint)localAccessControlPoint;
    }
    return null;
  }

  public final String getPointList(){
    String str = "";

    // Builds a comma-separated list: points 3 and 10 give "3,10," and the trailing comma is cut to
    // give "3,10". With no points the result is empty.
    for (int i = 0; i <= maxAddress; i++) {
      if (this.points[i] == null) {
        continue;
      }
      str = str + Integer.toString(i) + ",";
    }

    if (str.length() > 1) {
      str = str.substring(0, str.length() - 1);
    }

    return str;
  }

  StringParameter pointsProperty = new StringParameter("Points", "List of access points in this zone", 2, 8, new PointsCallback(this), "");

  static final class PointsCallback extends ParameterCallback
  {
    PointsCallback(AccessControlZone paramAccessControlZone)
    {
      this.zone = paramAccessControlZone;
    } 

    @Override
    public final void onRead(){
      this.zone.pointsProperty.value=(this.zone.getPointList());
    }

    private AccessControlZone zone;
  }
}
