/*
 * One channel of a measurement device, holding the latest Measurement it received.
 * recordMeasurement replaces that reading and writes it to the event log and the system log. The
 * Data property shows it on read through DataReader, and the channel's state follows its device's.
 */
package com.brinono.cgate.cbus.app.measurement;

import com.brinono.cgate.sys.SysEvent;

import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.ManagedObject;
import unnamed.StringParameter;
import unnamed.ParameterCallback;

public class Channel
  extends ManagedObject
{
  MeasurementDevice device = null;
  int channelNumber = -1;
  Measurement measurement = null;
  
  public Channel(MeasurementDevice device, int channelNumber)
  {
    this.properties.register(this.dataProperty);
    this.channelNumber = channelNumber;
    this.device = device;
    this.signature.setNumber(channelNumber, device, false);
  }
  
  /**
   * Log text orders the fields as value, multiplier, units; for example, value 215, multiplier -1
   * and units 1 give "215 -1 1". The system log line adds the source unit and, when info is
   * present, its description.
   */
  final void recordMeasurement(CBusApplication application, int units, int multiplier, int value, int sourceUnit, CBusUnitInfo info)
  {
    String command = "data";
    Measurement newMeasurement = new Measurement(units, multiplier, value);
    String text = Integer.toString(value) + " " + Integer.toString(multiplier) + " " + Integer.toString(units);
    // Replaces the previous reading outright, so only the latest one is kept.
    this.measurement = newMeasurement;
    EventLog.logEvent(true, application.getShortName(), command, this.signature, text, sourceUnit, info);
    String message = command + " " + text + " sourceUnit=" + Integer.toString(sourceUnit);
    if (info != null) {
      message = message + info.describe();
    }
    SysEvent.log(8, 702, this.signature, "[" + application.getShortName() + "] " + message);
  }
  
  public final MeasurementDevice getDevice()
  {
    return this.device;
  }
  
  public final int getChannelNumber()
  {
    return this.channelNumber;
  }
  
  @Override
  public final int getState()
  {
    // A channel has no state of its own. Without a device it reports 4, the same code stop() sets
    // on the application.
    if (this.device != null) {
      return this.device.getState();
    }
    return 4;
  }
  
  StringParameter dataProperty = new StringParameter("Data", "Most recent measurement data for this channel", 2, 8, new DataReader(this), "");

  static class DataReader
    extends ParameterCallback
  {
    private Channel channel;
  
    DataReader(Channel channel)
    {
      this.channel = channel;
    }
  
    @Override
    public final void onRead()
    {
      if (this.channel.measurement != null)
      {
        this.channel.dataProperty.value = this.channel.measurement.toString();
      }
      else
      {
        // With no reading yet, the value keeps the four-field shape of Measurement.toString, using
        // zeros and -1 in the age position.
        this.channel.dataProperty.value = "0,0,0,-1";
      }
    }
  }
}
