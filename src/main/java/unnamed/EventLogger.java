/*
 * Formats event messages about units and managed objects and fans each one out to every registered
 * EventSink. Sinks are held in one static Vector shared by all callers. addSink and removeSink
 * change that Vector, and dispatch calls log on each sink in registration order. Two flags, read
 * from configuration when the class is first loaded, decide whether OIDs are appended and whether
 * state messages are sent at all.
 */
package unnamed;

import com.brinono.cgate.sys.ObjectSignature;

import java.util.Enumeration;
import java.util.Vector;

public final class EventLogger {

  private static Vector<EventSink> sinks = new Vector<EventSink>();
  private static boolean displayOids = false;
  private static boolean displayState = false;

  /**
   * Both flags are read once at class initialisation and default to yes; any other value, compared
   * ignoring case, turns the option off, and later config changes are not seen.
   */
  static
  {
    String k = ConfigUtil.getConfigValue( "ccp.display-oids", "yes" );
    displayOids = k.equalsIgnoreCase("yes");

    k = ConfigUtil.getConfigValue( "ccp.display-state", "yes" );
    displayState = k.equalsIgnoreCase("yes");
  }//static

  public static void addSink( EventSink sink )
  {
    sinks.addElement( sink );
  }//addSink--------------------------------------------------------------------------------------------------------

  public static void removeSink( EventSink sink )
  {
    sinks.removeElement( sink );
  }//removeSink-----------------------------------------------------------------------------------------------------

  private static void dispatch( String message )
  {
    // The local enumeration shadows the static field of the same name; an exception escaping one
    // sink's log call ends the loop, so sinks after it miss that message.
    for( Enumeration<EventSink> sinks = EventLogger.sinks.elements(); sinks.hasMoreElements(); )
    {
      EventSink sink = sinks.nextElement();
      sink.log( message );
    }//for
  }//dispatch-------------------------------------------------------------------------------------------------------

  /**
   * Sends the following message to all sinks:
   * "New Unit Detected NetworkOID=nn Address=nn UnitType=nn FirmwareVersion=nn NewUnitOID=nn"
   */
  public static void logNewUnit(int address, ObjectSignature newUnit, ObjectSignature network, String unitType, String firmwareVersion)
  {
    String networkOID = network.getFormatted();
    String newUnitOID = newUnit.getFormatted();
    // For example address 12, unit type X and firmware 1.0 give "New Unit Detected NetworkOID=a
    // Address=12 UnitType=X FirmwareVersion=1.0 NewUnitOID=b", with a and b the formatted
    // signatures; newUnit and network must be non-null.
    String detectionString = "New Unit Detected " +
      "NetworkOID=" + networkOID + " " +
      "Address=" + Integer.toString(address) + " " +
      "UnitType=" + unitType + " " +
      "FirmwareVersion=" + firmwareVersion + " " +
      "NewUnitOID=" + newUnitOID;
    dispatch( detectionString );

  }//logNewUnit-----------------------------------------------------------------------------------------------------

  /**
   * logUnit
   * sends the signature in the ccp format to each eventsink including the
   * units oid if the ccp.display-oids option is set
   */
  public static void logUnit( ObjectSignature signature )
  {
    if( signature != null )
    {
      String oid = signature.getFormatted();
      String csig = signature.getPath();
      // The OID suffix is added only when display-oids is on and the signature has a formatted
      // OID, giving the path followed by " #OID=" and the OID.
      if( displayOids && (oid != null) ) csig += " #OID=" + oid;

      dispatch( csig );
    }//if
  }//logUnit--------------------------------------------------------------------------------------------------------

  public static void logState( ManagedObject object )
  {
    // Nothing is sent when display-state is off, when the object is null, or when it has no
    // signature.
    if( displayState && (object != null) )
    {
      ObjectSignature signature = object.signature;

      if( signature != null )
      {
        String oid = signature.getFormatted();
        String csig = signature.getPath();
        // The state comes before the optional OID, so a message reads path #State=name #OID=oid.
        csig += " #State=" + object.getStateName();
        if( displayOids && (oid != null) ) csig += " #OID=" + oid;

        dispatch( csig );
      }//if
    }//if
  }//logState--------------------------------------------------------------------------------------------------------

  public static void logInterfaceState( ObjectSignature signature, String interfaceState )
  {
    if( signature != null )
    {
      String oid = signature.getFormatted();
      String csig = signature.getPath();
      csig += " #InterfaceState=" + interfaceState;
      if( displayOids && (oid != null) ) csig += " #OID=" + oid;

      dispatch( csig );
    }//if
  }//logInterfaceState--------------------------------------------------------------------------------------------------------

}//class EventLogger-------------------------------------------------------------------------------------------------------
