/*
 * A measurement application on one network keeps up to 256 MeasurementDevice objects in a table
 * indexed by device address, and each device holds up to 256 Channel objects. Devices and channels
 * are made on demand: by address resolution with create set, by incoming responses, or by the send
 * paths. matchResponse splits incoming text into 14-hex-character records and routes each one
 * through the device's recordData to the channel's stored Measurement. Outgoing readings are
 * range-checked and encoded into a CBusMeasurementDataCommand. The Devices property reports which
 * addresses are populated.
 */
package com.brinono.cgate.cbus.app.measurement;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusUnitInfo;
import unnamed.EntityList;
import unnamed.HexUtil;
import unnamed.StringParameter;
import unnamed.CommandSessionCursor;
import unnamed.ParameterCallback;

public class CBusMeasurementApplication
  extends CBusBaseApplication
{
  /**
   * Device addresses run from 0 to 255. deviceCount bounds the wildcard and listing loops, while
   * minAddress and maxAddress bound parsed address text.
   */
  private static int deviceCount = 256;
  private static int maxAddress = 255;
  private static int minAddress = 0;
  /**
   * Sparse table indexed by device address, where a null slot means the device has not been seen
   * or created yet. Every creation path stores its device here, so later lookups for the same
   * address return the same object.
   */
  MeasurementDevice[] devices = new MeasurementDevice[256];
  private int count;
  private int createdDevices;
  private static TagDBDynamics tagDynamics;
  
  private static void setTagDynamics(TagDBDynamics dynamics) {}
  
  /**
   * devicesProperty is declared near the end of the class, but it is already built when this body
   * runs, because field initializers execute right after super() returns.
   */
  public CBusMeasurementApplication(CBusBaseNetwork network, int id, String name, String description)
  {
    super(network, id, name, description);
    this.properties.register(this.devicesProperty);
  }
  
  /**
   * "*" adds every existing device, and when create is set it first fills all empty slots. A
   * number from 0 to 255 adds that device, creating it only when create is set. A missing device
   * without create adds nothing.
   */
  @Override
  public final void resolveAddress(String address, EntityList list, boolean create, String hint)
    throws AddressSyntaxException
  {
    MeasurementDevice device;
    int number;
    if (address.equals("*")) {
      if (create)
      {
        // createDevice leaves occupied slots alone, so this loop keeps existing devices and only
        // fills the empty ones.
        for (number = 0; number < deviceCount; number++)
        {
          createDevice(number);
          if (this.devices[number] != null) {
            list.add(this.devices[number]);
          }
        }
      }
      else {
        for (number = 0; number < deviceCount; number++) {
          if (this.devices[number] != null) {
            list.add(this.devices[number]);
          }
        }
      }
    }
    else
    {
      try
      {
        // Text that parseNumberInRange rejects with NumberFormatException is turned into
        // AddressSyntaxException for the caller.
        number = AddressResolver.parseNumberInRange(address, minAddress, maxAddress);
      }
      catch (NumberFormatException e)
      {
        throw new AddressSyntaxException("Invalid temperature group address");
      }
      if (this.devices[number] != null) {
        list.add(this.devices[number]);
      } else if (create) {
        if (hint != null)
        {
          device = new MeasurementDevice(number, this);
          this.devices[number] = device;
          list.add(device);
        }
        else
        {
          device = new MeasurementDevice(number, this);
          this.devices[number] = device;
          list.add(device);
        }
      }
    }
  }
  
  /**
   * Resolves the device first and then hands the channel address to it. A device of "*" passes the
   * channel address to every existing device but is refused when create is set. A numbered device
   * is created on demand only when create is set; if it is missing without create, nothing is
   * added.
   */
  @Override
  public final void resolveAddressPair(String deviceAddress, String channelAddress, EntityList list, boolean create)
    throws AddressSyntaxException
  {
    int number;
    if (deviceAddress.equals("*"))
    {
      if (create) {
        throw new AddressSyntaxException("wildcard not availble in address");
      }
      for (number = 0; number < deviceCount; number++) {
        if (this.devices[number] != null) {
          this.devices[number].resolveAddress(channelAddress, list, create);
        }
      }
      return;
    }
    MeasurementDevice device;
    try
    {
      number = AddressResolver.parseNumberInRange(deviceAddress, minAddress, maxAddress);
    }
    catch (NumberFormatException e)
    {
      throw new AddressSyntaxException("Invalid temperature group address");
    }
    if ((device = this.devices[number]) != null) {
      device.resolveAddress(channelAddress, list, create);
    } else if (create) {
      device = new MeasurementDevice(number, this);
      this.devices[number] = device;
      device.resolveAddress(channelAddress, list, create);
    }
  }
  
  @Override
  public final boolean start()
  {
    // State codes used by this class are 3 after start, 4 after stop and 2 after pause.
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
  
  /**
   * Looks up a device, creating it and counting it in createdDevices when it is absent. The
   * new-object log entry is written only when the network's reportNewObjects flag is on.
   */
  private BusNetVar enableNetVariable(int address)
  {
    // The slot is read before any range check, so the address must already be within 0 to 255.
    if (this.devices[address] == null)
    {
      if (this.network.reportNewObjects) {
        SysEvent.log(3, 830, this.signature, "new enable net variable: address=" + Integer.toString(address) + " not defined for this application.");
      }
      createDevice(address);
      if (this.devices[address] != null) {
        this.createdDevices += 1;
      }
    }
    if (this.devices[address] != null) {
      return this.devices[address];
    }
    return null;
  }
  
  /**
   * Bounds-checked read that never creates a device: an out-of-range address or an empty slot
   * gives null.
   */
  @Override
  public final BusNetVar getNetVar(int address)
  {
    if ((address >= 0) && (address < deviceCount)) {
      return this.devices[address];
    }
    return null;
  }
  
  /**
   * Unlike getNetVar, this can create a device. With create set, an empty slot in 0 to 255 gets a
   * new device stored for reuse. An out-of-range address gives null either way.
   */
  public final MeasurementDevice getDevice(int address, boolean create)
  {
    MeasurementDevice device = null;
    if ((address >= 0) && (address <= maxAddress))
    {
      device = this.devices[address];
      if ((create) && (device == null))
      {
        device = new MeasurementDevice(address, this);
        this.devices[address] = device;
      }
    }
    return device;
  }
  
  @Override
  public final int getCount()
  {
    return 0;
  }
  
  /**
   * Synchronized so that concurrent createDevice calls for the same empty slot store only one
   * device. It returns true only when it stored a new one.
   */
  private synchronized boolean createDevice(int address)
  {
    if ((address >= 0) && (address <= 255))
    {
      if (this.devices[address] != null) {
        return false;
      }
      this.devices[address] = new MeasurementDevice(address, this);
      return true;
    }
    return false;
  }
  
  @Override
  public final void onTick()
  {
    SysEvent.log(3, 701, this.signature, "state=" + getStateName());
  }
  
  /**
   * Builds an ascending comma-separated list of populated addresses; for example, devices at 0 and
   * 12 give "0,12". With no devices it returns an empty string.
   */
  public final String getDefaultId()
  {
    String str = "";
    for (int i = 0; i < deviceCount; i++) {
      if (this.devices[i] != null) {
        str = str + Integer.toString(i) + ",";
      }
    }
    // Any non-empty list ends in a digit and a comma, so it is always longer than one character
    // and loses its trailing comma here.
    if (str.length() > 1) {
      str = str.substring(0, str.length() - 1);
    }
    return str;
  }
  
  private final void shouldSkip()
  {
    this.createdDevices += 1;
  }
  
  /**
   * Decodes a response made of back-to-back 14-character measurement records and records each
   * reading on its device and channel. It returns true only if every full record decoded, and
   * stops at the first record that fails.
   */
  @Override
  public final boolean matchResponse(String response, int sourceUnit, CBusUnitInfo[] infos)
  {
    int offset = 0;
    int length = response.length();
    // One cursor serves the whole response, and selector.next() is called once per decoded record
    // to pair each record with an entry from infos.
    CommandSessionCursor selector = new CommandSessionCursor(infos);
    // each measurement SAL occupies 14 hex characters
    while (offset <= length - 14)
    {
      // The loop runs only while a full record remains. A 28-character response yields records at
      // offsets 0 and 14, and a shorter tail after the last full record is left unread.
      int commandCode;
      MeasurementDevice device;
      try
      {
        // Characters 0 to 2 of a record are the command code and 2 to 4 are the device address.
        // Only code 14 is handled, which is the same code encodeMeasurement sends.
        commandCode = HexUtil.parseHexByte(response.substring(offset, offset + 2));
        int address = parseHexInRange(response.substring(offset + 2, offset + 4), minAddress, maxAddress);
        switch (commandCode)
        {
        case 14: 
          // An unseen device is created so the reading is kept. The address is already within 0 to
          // 255 because the parse above is range-checked.
          if ((device = this.devices[address]) == null)
          {
            createDevice(address);
            device = this.devices[address];
          }
          // recordData reads from offset onward, so it finds this record's fields at fixed
          // positions 4 to 14 wherever the record sits in the response.
          device.recordData(response.substring(offset), sourceUnit, selector.next());
          offset += 14;
          break;
        // Any other code abandons the rest of the response, including later records, and reports
        // no match.
        default: 
          SysEvent.log(4, 824, this.signature, "unknown SAL command: " + response);
          return false;
        }
      }
      catch (NumberFormatException e)
      {
        SysEvent.log(4, 824, this.signature, "bad SAL response: " + response);
        return false;
      }
      catch (Exception e)
      {
        SysEvent.log(4, 824, this.signature, "bad SAL response: " + response);
        return false;
      }
    }
    return true;
  }
  
  @Override
  public final int getPriority()
  {
    return 256;
  }
  
  /**
   * Checks ranges before anything is built: value must be from -32768 to 32767, multiplier from
   * -128 to 127, and units from 0 to 255. For example, a value of 40000 throws MethodException.
   * The command is then bound to the caller's context and network, encoded and sent.
   */
  public final void sendMeasurement(Channel channel, int value, int multiplier, int units, CBusUnitInfo info)
    throws MethodException
  {
    if ((value < -32768) || (value > 32767)) {
      throw new MethodException("bad measurement value: " + Integer.toString(value));
    }
    if ((multiplier < -128) || (multiplier > 127)) {
      throw new MethodException("bad multiplier value: " + Integer.toString(multiplier));
    }
    if ((units < 0) || (units > 255)) {
      throw new MethodException("bad units identifer: " + Integer.toString(units));
    }
    if (channel == null) {
      throw new MethodException("could not access an object for channel.");
    }
    // Both the channel and its owning device must be present, because the device's index is
    // encoded alongside the channel number.
    MeasurementDevice device = channel.device;
    if (device == null) {
      throw new MethodException("could not access an object for device.");
    }
    CBusMeasurementDataCommand command = new CBusMeasurementDataCommand(info);
    command.bind(getContext(info), getNetwork());
    // Fields are encoded in the order device, channel, units, multiplier, value, which matches the
    // positions recordData reads after the command and device bytes.
    command.encodeMeasurement(this.unitAddress, device.getIndex(), channel.channelNumber, units, multiplier, value);
    // A failed send is reported first and then rethrown as MethodException with the same message.
    try
    {
      command.send();
    }
    catch (CBusCommandException e)
    {
      e.report();
      throw new MethodException(e.getMessage());
    }
  }
  
  /**
   * Addresses the reading by numbers instead of objects. After the same checks, plus 0 to 255 for
   * device and channel, it creates the device and channel if needed, so a first send also
   * registers them locally. It then encodes and sends as sendMeasurement does.
   */
  private void sendDeviceMeasurement(int deviceNumber, int channelNumber, int units, int multiplier, int value, CBusUnitInfo info)
    throws MethodException
  {
    if ((deviceNumber < 0) || (deviceNumber > 255)) {
      throw new MethodException("bad device number: " + Integer.toString(deviceNumber));
    }
    if ((channelNumber < 0) || (channelNumber > 255)) {
      throw new MethodException("bad channel number: " + Integer.toString(channelNumber));
    }
    if ((units < 0) || (units > 255)) {
      throw new MethodException("bad units identifer: " + Integer.toString(units));
    }
    if ((multiplier < -128) || (multiplier > 127)) {
      throw new MethodException("bad multiplier value: " + Integer.toString(multiplier));
    }
    if ((value < -32768) || (value > 32767)) {
      throw new MethodException("bad measurement value: " + Integer.toString(value));
    }
    // With create set, getDevice returns null only for an out-of-range number, and the checks
    // above already exclude that.
    MeasurementDevice device = getDevice(deviceNumber, true);
    if (device != null)
    {
      Channel channel = device.getOrCreateChannel(channelNumber, true);
      if (channel == null) {
        throw new MethodException("could not access an object for channel:" + Integer.toString(channelNumber));
      }
      CBusMeasurementDataCommand command = new CBusMeasurementDataCommand(info);
      command.bind(getContext(info), getNetwork());
      command.encodeMeasurement(this.unitAddress, deviceNumber, channelNumber, units, multiplier, value);
      try
      {
        command.send();
      }
      catch (CBusCommandException e)
      {
        e.report();
        throw new MethodException(e.getMessage());
      }
    }
    else
    {
      throw new MethodException("could not access an object for device:" + Integer.toString(deviceNumber));
    }
  }
  
  /**
   * Its value is filled by DevicesReader.onRead and starts as an empty string.
   */
  StringParameter devicesProperty = new StringParameter("Devices", "List of measurement devices in this application", 2, 8, new DevicesReader(this), "");

  static class DevicesReader
    extends ParameterCallback
  {
    private CBusMeasurementApplication application;
  
    DevicesReader(CBusMeasurementApplication application)
    {
      this.application = application;
    }
  
    /**
     * Rebuilds the value from the device table in the same format as getDefaultId, for example
     * "3,40", or empty when there are no devices.
     */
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
}
