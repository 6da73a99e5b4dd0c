/*
 * Handles the data subcommand, which sends a measurement for each channel an address resolves to.
 * Arguments come in the order channel, value, multiplier, units, and all of them are parsed and
 * range-checked before anything is sent. Each matching channel is then passed to its
 * CBusMeasurementApplication.sendMeasurement and gets its own reply.
 */
package com.brinono.cgate.cbus.app.measurement;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusApplication;
import unnamed.EntityList;
import unnamed.ManagedObject;

class MeasurementDataCommand
  extends Command
{
  public MeasurementDataCommand()
  {
    this.accessChecker = new AccessLevel(3);
    this.help = new String[] { "Channel Measurement Data produced by a Measurement Device" };
  }
  
  @Override
  protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response)
  {
    String address;
    EntityList list;
    int value;
    int multiplier;
    int units;
    try
    {
      address = nextArgument(tokenizer);
      list = lookupObjects(address, response, "<channel>", context, true, "auto");
      // The value comes first here even though the encoded order is units, multiplier, value; for
      // example, arguments 215 -1 1 give value 215, multiplier -1 and units 1.
      value = requireIntegerInRange(nextArgument(tokenizer), response, "<value>", -32768, 32767);
      multiplier = requireIntegerInRange(nextArgument(tokenizer), response, "<multiplier>", -128, 127);
      units = requireIntegerInRange(nextArgument(tokenizer), response, "<units>", 0, 255);
      checkNoExtraTokens(tokenizer, response);
    }
    catch (ArgException e)
    {
      // A bad, missing or extra argument stops the command before any send.
      return false;
    }
    // A wildcard address can resolve to several objects, and each one gets its own outcome below.
    Enumeration enumeration = list.events.elements();
    while (enumeration.hasMoreElements())
    {
      ManagedObject object;
      // An object that is not a channel, or whose device belongs to another application, gets
      // reply 402 with the address.
      if ((object = (ManagedObject)enumeration.nextElement()) instanceof Channel)
      {
        Channel channel = (Channel)object;
        CBusApplication application;
        if ((application = channel.device.parent) instanceof CBusMeasurementApplication)
        {
          CBusMeasurementApplication measurementApplication = (CBusMeasurementApplication)application;
          try
          {
            // Result info is built per send, so each channel's command carries its own.
            measurementApplication.sendMeasurement(channel, value, multiplier, units, response.createResultInfo());
            sendOk(response);
          }
          catch (MethodParameterException e)
          {
            // Parameter problems and number format errors are answered with 405.
            response.setPendingReply(405, address + " (" + e.getMessage() + ")");
          }
          catch (MethodException e)
          {
            // Other method failures, including bus send errors that sendMeasurement rethrows, are
            // answered with 408.
            response.setPendingReply(408, address + " (" + e.getMessage() + ")");
          }
          catch (NumberFormatException e)
          {
            response.setPendingReply(405, address + " (" + e.getMessage() + ")");
          }
        }
        else
        {
          response.setPendingReply(402, address);
        }
      }
      else
      {
        response.setPendingReply(402, address);
      }
    }
    return false;
  }
}
