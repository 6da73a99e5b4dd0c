/*
 * Models an access control application on one C-Bus network, keeping zones 0 to 254 in an array,
 * with each zone holding its own points. Address strings resolve to zones, or through
 * resolveAddressPair to points, and missing zones and points can be created on demand. closePoint
 * and lockPoint validate the zone and point, which also creates their objects, then build and send
 * a command addressed with unitAddress. matchResponse decodes received SAL strings, one command at
 * a time, into named events with zone, point and, for access requests, direction and requester
 * values, and logs them.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.AddressResolver;
import unnamed.ApplicationAddress;
import unnamed.ArgumentBuilder;
import unnamed.BusNetVar;
import unnamed.CBusUnitInfo;
import unnamed.EntityList;
import unnamed.EventLog;
import unnamed.ParameterCallback;
import unnamed.StringParameter;
import unnamed.CommandSessionCursor;

public class CBusAccessControlApplication
  extends CBusBaseApplication
{
  private static int minAddress = 0;
  static int maxZoneAddress = 254;
  private static int zoneArraySize = maxZoneAddress + 1;
  private static int zoneLimit = 255;
  private static byte sourceByte;
  private static byte flagsByte;
  private static byte valueByte;
  private static byte defaultPriority = 0;
  /**
   * Upper bound of the direction field in parseAccessRequest, so direction values 0 to 2 are
   * accepted.
   */
  private static byte defaultDirection = 2;
  /**
   * Length 256; zone numbers 0 to 254 index it directly, and the loops below never read index 255.
   */
  public AccessControlZone[] zones = new AccessControlZone[zoneArraySize + 1];

  public CBusAccessControlApplication(CBusBaseNetwork paramCBusBaseNetwork, int paramInt, String paramString1, String paramString2)
  {
    super(paramCBusBaseNetwork, paramInt, paramString1, paramString2);

    properties.register(zonesProperty);

    // The application starts in the same state as its network.
    setState(paramCBusBaseNetwork.getState());
  }

  private static int getDefaultId(){
    return maxZoneAddress;
  }

  @Override
  public final void resolveAddress(String paramString1, EntityList paramEntityList, boolean paramBoolean, String paramString2)
    throws AddressSyntaxException, CanNotCreateException
  {
    // A wildcard cannot create zones, so a create request with "*" throws; otherwise every
    // existing zone is added.
    if (paramString1.equals("*"))
    {
      if (paramBoolean) {
        throw new CanNotCreateException();
      }
      for (int j = 0; j < zoneLimit; j++) {
        if (this.zones[j] != null) {
          paramEntityList.add(this.zones[j]);
        }
      }
      return;
    }
    int i;
    try
    {
      // Accepts zone numbers 0 to 254; parse failures reported as NumberFormatException become
      // AddressSyntaxException.
      i = AddressResolver.parseNumberInRange(paramString1, 0, zoneLimit - 1);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      throw new AddressSyntaxException("Invalid Access Control Zone address");
    }
    if (this.zones[i] != null) {
      paramEntityList.add(this.zones[i]);
    }
    else if (paramBoolean) {
      this.zones[i] = new AccessControlZone(i, this);
      paramEntityList.add(this.zones[i]);
    } else {
      throw new AddressSyntaxException("Non-existent Access Control Zone address");
    }
  }

  @Override
  public final void resolveAddressPair(String paramString1, String paramString2, EntityList paramEntityList, boolean paramBoolean)
    throws AddressSyntaxException
  {
    // For "*" the point part of the pair is not consulted: each existing zone receives "*", so
    // every existing point of every existing zone is added.
    if (paramString1.equals("*"))
    {
      if (paramBoolean)
        throw new AddressSyntaxException("wildcard not available in address");
      AccessControlZone localAccessControlZone;
      for (int i = 0; i < zoneLimit; i++) {
        if ((localAccessControlZone = this.zones[i]) != null) {
          localAccessControlZone.addPoints(paramString1, paramEntityList, paramBoolean);
        }
      }
      return;
    }
    int j;
    try{
      j = AddressResolver.parseNumberInRange(paramString1, 0, zoneLimit - 1);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      throw new AddressSyntaxException("Invalid Access Control Zone address");
    }

    AccessControlZone localAccessControlZone2;
    // A missing zone is created here whatever paramBoolean is, and addPoints then decides whether
    // the point may be created, so a rejected point can still leave a new empty zone in the array.
    if ((localAccessControlZone2 = this.zones[j]) != null)
    {
      localAccessControlZone2.addPoints(paramString2, paramEntityList, paramBoolean);
    }
    else
    {
      AccessControlZone localAccessControlZone1;
      this.zones[j] = (localAccessControlZone1 = new AccessControlZone(j, this));
      localAccessControlZone1.addPoints(paramString2, paramEntityList, paramBoolean);
    }
  }

  @Override
  public final boolean start(){
    setState(3);
    return true;
  }

  @Override
  public final void stop()
  {
    setState(4);
  }

  @Override
  public final void pause()
  {
    setState(2);
  }

  @Override
  public final BusNetVar getNetVar(int paramInt){
    // Never creates a zone; returns null for a number outside 0 to 254 or for a zone that does not
    // exist.
    return lookupZone(paramInt, false);
  }

  /**
   * Returns the zone for an in-range number, first creating and storing it when paramBoolean is
   * true and it is missing; out-of-range numbers give null.
   */
  private AccessControlZone lookupZone(int paramInt, boolean paramBoolean){
    AccessControlZone localAccessControlZone = null;

    if ((paramInt < 0) || (paramInt > maxZoneAddress)) {
      return localAccessControlZone;
    }

    localAccessControlZone = this.zones[paramInt];
    if ((paramBoolean) && 
      (localAccessControlZone == null))
    {
      localAccessControlZone = new AccessControlZone(paramInt, this);
      this.zones[paramInt] = localAccessControlZone;
    }

    if (localAccessControlZone != null) {
      return (AccessControlZone)localAccessControlZone;
    }

    return null;
  }

  private synchronized boolean createZone(int paramInt){
    if ((paramInt < 0) || (paramInt > maxZoneAddress)) {
      return false;
    }
    if (this.zones[paramInt] != null) {
      return false;
    }

    this.zones[paramInt] = new AccessControlZone(paramInt, this);
    return true;
  }

  @Override
  public final void onTick(){
    // Logs the current state name on every tick, then passes the tick to each existing zone in
    // ascending zone order.
    SysEvent.log(3, 701, this.signature, "state=" + getStateName());

    for (int i = 0; i <= maxZoneAddress; i++) {
      if (this.zones[i] == null) {
        continue;
      }
      this.zones[i].onTick();
    }
  }

  public final String getZoneList(){
    String str = "";

    // Same format as a zone's point list: zones 1 and 4 give "1,4", and no zones give an empty
    // string.
    for (int i = 0; i <= maxZoneAddress; i++) {
      if (this.zones[i] == null) {
        continue;
      }
      str = str + Integer.toString(i) + ",";
    }

    if (str.length() > 1) {
      str = str.substring(0, str.length() - 1);
    }

    return str;
  }

  @Override
  public final boolean matchResponse(String paramString, int paramInt, CBusUnitInfo[] paramArrayOfCBusUnitInfo){
    String str = paramString;
    CommandSessionCursor localUnitInfoList = new CommandSessionCursor(paramArrayOfCBusUnitInfo);

    // Each pass parses one SAL command off the front of the remaining string.
    while (str.length() >= 4) {
      ApplicationAddress localApplicationAddress = new ApplicationAddress();

      // A string that does not start with a valid address aborts the whole response with false;
      // events from commands decoded earlier in the loop stay logged.
      if (!localApplicationAddress.parse(str)) {
        SysEvent.log(4, 824, this.signature, "bad SAL command: " + str);
        return false;
      }

      // The rest of the string is kept for the next pass, so a trailing fragment shorter than 4
      // characters is ignored and the method returns true.
      str = localApplicationAddress.getRemainder();

      ArgumentBuilder localArgumentBuilder = new ArgumentBuilder();
      boolean isCommand = false;
      try
      {
        String str2;
        // Extended addresses carry access requests, with group 1 valid and group 2 invalid. Plain
        // groups 0 and 1 are the close and lock commands, the only ones flagged isCommand, and
        // groups 2, 3, 4 and 6 are point status events. Group 5 and any other group are logged as
        // unknown and end decoding with false.
        if (localApplicationAddress.isExtended())
          switch (localApplicationAddress.getGroup()) {
          case 1:
            str2 = "access_request_valid";
            parseAccessRequest(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 2:
            str2 = "access_request_invalid";
            parseAccessRequest(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          default:
            SysEvent.log(4, 824, this.signature, "unknown SAL command: " + paramString);
            return false;
          }
        else {
          switch (localApplicationAddress.getGroup()) {
          case 0:
            isCommand = true;
            str2 = "close_access_point";
            parseZonePoint(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 1:
            isCommand = true;
            str2 = "lock_access_point";
            parseZonePoint(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 2:
            str2 = "access_point_left_open";
            parseZonePoint(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 3:
            str2 = "access_point_forced_open";
            parseZonePoint(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 4:
            str2 = "access_point_closed";
            parseZonePoint(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 6:
            str2 = "exit_request";
            parseZonePoint(localArgumentBuilder, localApplicationAddress.getHexPrefix());
            break;
          case 5:
          default:
            SysEvent.log(4, 824, this.signature, "unknown SAL command: " + paramString);

            return false;
          }
        }

        String str3;
        // A space is put in front only when there are pairs, so the debug line has no stray space.
        if ((str3 = localArgumentBuilder.getPairs()).length() > 0) {
          str3 = " " + str3;
        }
        logDebug(str2 + str3 + " sourceUnit=" + Integer.toString(paramInt) + localUnitInfoList.describe2());

        EventLog.logEvent(isCommand, getShortName(), str2, this.signature, localArgumentBuilder.getValues(), paramInt, localUnitInfoList.next());
      }
      catch (NumberFormatException localNumberFormatException)
      {
        SysEvent.log(4, 824, this.signature, "bad SAL response: " + paramString);

        return false;
      }
      catch (SALParameterRangeException localSALParameterRangeException)
      {
        // A range error only logs and does not return, so decoding continues with the next command
        // and the method can still return true.
        SysEvent.log(4, 824, this.signature, "bad SAL parameter: " + paramString + " - " + localSALParameterRangeException.getMessage());
      }
      catch (Exception localException)
      {
        // Any other exception, such as a substring failure in parseAccessRequest, ends decoding
        // with false.
        SysEvent.log(4, 824, this.signature, "bad SAL response: " + paramString + " - " + localException.getMessage());

        return false;
      }
    }
    return true;
  }

  private void parseZonePoint(ArgumentBuilder paramArgumentBuilder, String paramString)
    throws SALParameterRangeException
  {
    // Zone is taken from field 0 and point from field 1 of the hex prefix, each with bounds 0 to
    // 254.
    int i = parseBitField(paramString, "Zone", 0, 0, 7, 0, maxZoneAddress);
    int j = parseBitField(paramString, "Access Point", 1, 0, 7, 0, AccessControlZone.maxAddress);
    paramArgumentBuilder.appendInt("zone", i);
    paramArgumentBuilder.appendInt("point", j);
  }

  private void parseAccessRequest(ArgumentBuilder paramArgumentBuilder, String paramString)
    throws SALParameterRangeException
  {
    // Zone and point are read first, then direction from field 2 with an upper bound of 2. The
    // requester is the prefix text from character 6 onward, and a prefix shorter than 6 characters
    // makes substring throw StringIndexOutOfBoundsException.
    parseZonePoint(paramArgumentBuilder, paramString);

    int i = parseBitField(paramString, "Direction", 2, 0, 7, 0, defaultDirection);

    String str = paramString.substring(6);
    paramArgumentBuilder.appendInt("direction", i);
    paramArgumentBuilder.appendPair("requester", str);
  }

  /**
   * Checks zone 0 to 254 and point 0 to 255, then looks up both objects with creation enabled, so
   * a request to a new address also registers the zone and the point. Point 255 passes the first
   * check, but getPoint returns null for it, giving the "could not access object" error.
   */
  private void validatePoint(int paramInt1, int paramInt2)
    throws MethodException
  {
    if ((paramInt1 < 0) || (paramInt1 > maxZoneAddress)) {
      throw new MethodException("bad zone number: " + Integer.toString(paramInt1));
    }
    if ((paramInt2 < 0) || (paramInt2 > AccessControlZone.addressLimit)) {
      throw new MethodException("bad access point number:" + Integer.toString(paramInt2));
    }

    AccessControlZone localAccessControlZone = lookupZone(paramInt1, true);
    if (localAccessControlZone == null) {
      throw new MethodException("could not access object for zone:" + Integer.toString(paramInt1));
    }
    AccessControlPoint localAccessControlPoint = localAccessControlZone.getPoint(paramInt2, true);
    if (localAccessControlPoint == null)
      throw new MethodException("could not access object for point:" + Integer.toString(paramInt2));
  }

  public final void closePoint(int paramInt1, int paramInt2, CBusUnitInfo paramCBusUnitInfo)
    throws MethodException
  {
    validatePoint(paramInt1, paramInt2);
    // The command is bound to the caller's context and the network, then built with this
    // application's unitAddress, the zone and the point before it is sent.
    CBusAccessControlCloseAccessPointCommand localCBusAccessControlCloseAccessPointCommand = new CBusAccessControlCloseAccessPointCommand(paramCBusUnitInfo);

    localCBusAccessControlCloseAccessPointCommand.bind(getContext(paramCBusUnitInfo), getNetwork());

    localCBusAccessControlCloseAccessPointCommand.buildCloseCommand(unitAddress, paramInt1, paramInt2);
    try
    {
      localCBusAccessControlCloseAccessPointCommand.send();
    }
    catch (CBusCommandException localCBusCommandException)
    {
      // Send failures are logged and rethrown as MethodException with the same message, which the
      // console command reports as 408.
      localCBusCommandException.log();

      throw new MethodException(localCBusCommandException.getMessage());
    }
  }

  public final void lockPoint(int paramInt1, int paramInt2, CBusUnitInfo paramCBusUnitInfo)
    throws MethodException
  {
    validatePoint(paramInt1, paramInt2);
    // Same sequence as closePoint, using the lock command builder.
    CBusAccessControlLockAccessPointCommand localCBusAccessControlLockAccessPointCommand = new CBusAccessControlLockAccessPointCommand(paramCBusUnitInfo);

    localCBusAccessControlLockAccessPointCommand.bind(getContext(paramCBusUnitInfo), getNetwork());

    localCBusAccessControlLockAccessPointCommand.buildLockCommand(unitAddress, paramInt1, paramInt2);
    try
    {
      localCBusAccessControlLockAccessPointCommand.send();
    }
    catch (CBusCommandException localCBusCommandException)
    {
      localCBusCommandException.log();

      throw new MethodException(localCBusCommandException.getMessage());
    }
  }

  /**
   * Initialized before the constructor body runs, so it can be registered there; each read
   * refreshes its value from getZoneList.
   */
  StringParameter zonesProperty = new StringParameter("Zones", "List of zones in this application", 2, 8, new ZonesCallback(this), "");

  static final class ZonesCallback extends ParameterCallback
  {
    ZonesCallback(CBusAccessControlApplication paramCBusAccessControlApplication)
    {
      this.application = paramCBusAccessControlApplication;
    } 

    @Override
    public final void onRead(){
      this.application.zonesProperty.value=(this.application.getZoneList());
    }

    private CBusAccessControlApplication application;
  }
}
