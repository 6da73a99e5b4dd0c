package com.brinono.cgate.cbus.app.temperature;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.BusNetVar;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

/**
 * Class TemperatureGroup
 *
 * A group of the temperature broadcast application. It holds the last
 * temperature received for the group and can broadcast a new temperature.
 * Temperatures are carried on the bus in quarter degrees celsius.
 */
public class TemperatureGroup extends BusNetVar
{
	
	/**
	 * constructor, initialises a group and the bus address
	 */
	public TemperatureGroup(int addr, CBusApplication parent)
	{

		super(addr, parent);
		properties.register(temperatureProperty);
		signature.setNumber(addr, parent, false);
	}
	
	public final void broadcast(int temperature,
								int source,
								CBusUnitInfo serialNumber)
	{

		// The raw quarter-degree value is stored; it is converted to degrees only when formatted.
		setLevel(temperature);
		this.temperature = temperature;

		String temp = formatTemperature(temperature);
		EventLog.logEvent(true, parent.getShortName(), "broadcast", signature, temp, source, serialNumber);
		String message = "broadcast" + " " + temp + " " + "sourceUnit=" + Integer.toString(source);
		if (serialNumber != null)
		{
			message += serialNumber.describe();
		}

		logEvent(message);
	}

	private static String formatTemperature(int value)
	{
		// Quarter degrees to celsius, e.g. 81 gives "20.25".
		return Double.toString(((double) value) / 4.0);
	}

	/**
	 * Method setTemperature
	 *
	 * Sends a broadcast command with the given temperature for this group
	 *
	 * @param tempString the temperature in degrees celsius
	 * @param err        the client on whose behalf the command is sent
	 * @param force      send even if the object is not in the OK state
	 */
	public final void setTemperature(String tempString,
									 CBusUnitInfo err,
									 boolean force)
		throws MethodException
	{
		// Parse in temperature and check it is valid
		int temp;
		// Refuses to send unless the group is in state 3 or force is set.
		if (!isState(3) && !force)
		{
			throw new MethodException("Object not in OK state");
		}

		try
		{
			double f = Double.parseDouble(tempString);
			
			f *= 4.0;
			// Truncates toward zero, e.g. 20.3 becomes 81.2 and is sent as 81; 63.75 becomes 255,
			// the most one byte can carry.
			temp = (int) f;
			if (temp < 0 || temp > 255)
				throw new NumberFormatException("Temperature out of range");
		}
		catch (NumberFormatException nfe)
		{
			throw new MethodParameterException("Bad Temperature: " + nfe.getMessage());
		}

		// Create and send the command
		CBusTemperatureBroadcastCommand cmd =
			new CBusTemperatureBroadcastCommand(err);

		// The command runs in the requesting client's context, on the parent's network.
		cmd.bind(getContext(err), parent.getNetwork());

		cmd.setBroadcastValue(
			parent.getUnitAddress(),
			index,
			temp);

		try
		{
			cmd.send();
		}
		catch (CBusCommandException cce)
		{
			throw new MethodException("command failed: " + cce.getMessage());
		}

	}

	/* the current temperature value */
	int temperature = 0;

	/* temperature property */
	StringParameter temperatureProperty = new StringParameter(
		"Temperature", "The current temperature for this temperature group", 2, 8,
		new ParameterCallback() {
			@Override
			public void onRead()
			{
				temperatureProperty.value = formatTemperature(temperature);
			}
		}, "");

}
