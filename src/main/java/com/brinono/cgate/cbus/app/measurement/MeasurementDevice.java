/*
 * A measurement device at one address in its application, owning a 256-slot table of Channel
 * objects indexed by channel number. Channels are made lazily: by recordData when a reading
 * arrives for an unseen channel, by resolveAddress with create set, or by getOrCreateChannel.
 * recordData decodes one 14-hex-character record, whose device byte the application has already
 * used to pick this device, and passes the reading to the channel. The Channels property lists the
 * populated channel numbers on read.
 */
package com.brinono.cgate.cbus.app.measurement;

import com.brinono.cgate.sys.AddressSyntaxException;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EntityList;
import unnamed.HexUtil;
import unnamed.StringParameter;
import unnamed.ParameterCallback;

public class MeasurementDevice
  extends BusNetVar
{
  /**
   * minChannel and maxChannel bound parsed channel addresses, and channelCount bounds the listing
   * loops. All three agree with the table length of 256.
   */
  private static int minChannel = 0;
  private static int maxChannel = 255;
  private static int channelCount = 256;
  /**
   * A null slot is a channel never seen or created. Once created, a channel stays in its slot.
   */
  Channel[] channels = new Channel[256];
  
  public MeasurementDevice(int address, CBusApplication application)
  {
    super(address, application);
    this.properties.register(this.channelsProperty);
    this.signature.setNumber(address, application, false);
  }
  
  /**
   * Always 256, the table size, not the number of channels created; getChannelList gives those.
   */
  public static int getChannelCount()
  {
    return 256;
  }
  
  /**
   * Read-only lookup: an out-of-range number and an empty slot both give null.
   */
  public final Channel getChannel(int number)
  {
    if ((number >= 0) && (number <= maxChannel)) {
      return this.channels[number];
    }
    return null;
  }
  
  /**
   * Returns the existing channel or stores a new one in its slot; only an out-of-range number
   * gives null.
   */
  public final Channel getOrCreateChannel(int number, boolean create)
  {
    Channel channel = null;
    if ((number >= 0) && (number <= maxChannel) && ((channel = this.channels[number]) == null))
    {
      channel = new Channel(this, number);
      this.channels[number] = channel;
    }
    return channel;
  }
  
  /**
   * Parses the text as hex and accepts only 0 to 255, so "1F" gives 31 and "1FF" is rejected.
   * Null, empty or non-hex text throws NumberFormatException.
   */
  private static int parseHexValue(String text, int min, int max)
  {
    if ((text != null) && (text.length() > 0))
    {
      int number;
      if (((number = Integer.parseInt(text, 16)) < 0) || (number > 255)) {
        throw new NumberFormatException("value out of range");
      }
      return number;
    }
    throw new NumberFormatException("no num");
  }
  
  // hex layout: command, device, channel, units, multiplier (1 byte), value (2 bytes)
  public final void recordData(String response, int sourceUnit, CBusUnitInfo info)
  {
    // The response must start at this record's command code and hold at least 14 characters, which
    // matchResponse ensures. For example, record 0E0C07030000C8 is device 0x0C, channel 7, units
    // 3, multiplier 0 and value 0x00C8, which is 200. Parse errors propagate to matchResponse,
    // which logs them and reports no match.
    int channelNumber = parseHexValue(response.substring(4, 6), 0, 255);
    int units = parseHexValue(response.substring(6, 8), 0, 255);
    int multiplier = HexUtil.parseSignedHex(response.substring(8, 10));
    int value = HexUtil.parseSignedHex(response.substring(10, 14));
    Channel channel;
    // An unseen channel is created on its first data, so the reading is kept.
    if ((channel = this.channels[channelNumber]) == null)
    {
      channel = new Channel(this, channelNumber);
      this.channels[channelNumber] = channel;
    }
    channel.recordMeasurement(this.parent, units, multiplier, value, sourceUnit, info);
  }
  
  /**
   * Ascending comma-separated channel numbers, for example "0,7"; empty when the device has no
   * channels.
   */
  public final String getChannelList()
  {
    String str = "";
    for (int i = 0; i < channelCount; i++) {
      if (this.channels[i] != null) {
        str = str + Integer.toString(i) + ",";
      }
    }
    if (str.length() > 1) {
      str = str.substring(0, str.length() - 1);
    }
    return str;
  }
  
  /**
   * With "*", only existing channels are added, and create is refused with AddressSyntaxException.
   * A number outside 0 to 255, or non-numeric text, also becomes AddressSyntaxException.
   */
  public final void resolveAddress(String address, EntityList list, boolean create)
    throws AddressSyntaxException
  {
    if (address.equals("*"))
    {
      if (create) {
        throw new AddressSyntaxException("Can not create wildcard channels");
      }
      for (int i = 0; i < channelCount; i++) {
        if (this.channels[i] != null) {
          list.add(this.channels[i]);
        }
      }
      return;
    }
    int number;
    Channel channel;
    try
    {
      number = AddressResolver.parseNumberInRange(address, minChannel, maxChannel);
    }
    catch (NumberFormatException e)
    {
      throw new AddressSyntaxException("channel value out of range");
    }
    // A channel is created here only when it is missing and create is set.
    if (((channel = getChannel(number)) == null) && (create)) {
      channel = new Channel(this, number);
      this.channels[number] = channel;
    }
    list.add(channel);
  }
  
  /**
   * Its value is filled by ChannelsReader.onRead from the channel table.
   */
  StringParameter channelsProperty = new StringParameter("Channels", "List of channels on this measurement device", 2, 8, new ChannelsReader(this), "");

  static class ChannelsReader
    extends ParameterCallback
  {
    private MeasurementDevice device;
  
    ChannelsReader(MeasurementDevice device)
    {
      this.device = device;
    }
  
    @Override
    public final void onRead()
    {
      // Builds the same list as getChannelList, for example "0,7", or empty when the device has no
      // channels.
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
}
