package com.brinono.cgate.cbus.app.temperature;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;

import unnamed.EntityList;
import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusUnitInfo;
import unnamed.HexUtil;
import unnamed.IntParameter;
import unnamed.ParameterCallback;
import unnamed.StringParameter;
import unnamed.CommandSessionCursor;

/**
 * Temperature broadcast application holding up to groupCount (256) groups in a sparse array
 * indexed by group address.
 */
public class CBusTemperatureBroadcastApplication extends CBusBaseApplication
{
	/* public constructor */
	public CBusTemperatureBroadcastApplication(CBusBaseNetwork network, int applicationID, String applicationName, String description)
	{
		super(network, applicationID, applicationName, description);
		
		properties.register(groupsProperty);
		// onRead scans for the lowest null slot; if all slots are filled, the value from the
		// previous read is left in place.
		freeGroupProperty = new IntParameter("FreeGroup", "The next free group address in this application", 2, 8, new ParameterCallback() {
				@Override
				public void onRead()
				{
					for (int i = 0; i < groupCount; i ++)
					{
						if (groups[i] == null)
						{
							freeGroupProperty.value = i;
							return;
						}
					}
				}
			}, 0, 0, groupCount);
		properties.register(freeGroupProperty);
	}
	
	/**
	 * Resolve an address in this Application object.
	 *
	 * @param remainder the remainder of the address after the enclosing object prefix
	 * @param linkObjects a list to which matching objects are added
	 * @param appendOK if true, groups that do not exist yet are created and added
	 * @param accessPrivilege the requested access privilege, may be null
	 *
	 */
	@Override
	public final void resolveAddress( String remainder, EntityList linkObjects, boolean appendOK, String accessPrivilege )
		throws AddressSyntaxException
	{
		// "*" matches every group; with appendOK, all 256 are created first, so each is listed
		// afterwards.
		if (remainder.equals("*"))
		{
			// append all objects, instantiating if necessary
			if (appendOK)
			{
				// instantiate all possible groups
				for (int i = 0; i < groupCount; i++)
				{
					createGroup(i);
					if (groups[i] != null)
						linkObjects.add(groups[i]);
				}
			}
			else
			{
				// append all existing groups
				for (int i = 0; i < groupCount; i++)
				{
					if (groups[i] != null)
						linkObjects.add(groups[i]);
				}
			}
			return;
		}

		// extract group address
		int groupAddr;
		try
		{
			// A parsed address is always within 0..groupCount-1, so the array index below cannot
			// go out of range.
			groupAddr = AddressResolver.parseNumberInRange(remainder, 0, groupCount - 1);
		}
		catch (NumberFormatException nfe)
		{
			throw new AddressSyntaxException("Invalid temperature group address");
		}

		// add to link list
		if (groups[groupAddr] != null)
		{
			// group already exists
			linkObjects.add(groups[groupAddr]);
		}
		else if (appendOK)
		{
			// no group object exists
			if (accessPrivilege != null)
			{
				// an access req was included.
				// create a group object and append it to my address list
				createGroup(groupAddr);
				linkObjects.add(groups[groupAddr]);
			}
			else
			{
				// no access req: create a group object and append it as well
				createGroup(groupAddr);
				linkObjects.add(groups[groupAddr]);
			}
		}
	}

	/**
	 * Reports state 3 and skips; TemperatureGroup.setTemperature also treats state 3 as OK.
	 */
	@Override
	public final boolean start()
	{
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

	/* get or create a virtual net var */
	private TemperatureGroup getOrCreateGroup(int groupAddr)
	{
		if (groups[groupAddr] == null)
		{
			CBusBaseNetwork network = this.network;
			if (network.reportNewObjects)
			{
				SysEvent.log(3, 830, signature,
				"new enable net variable: address=" +
				Integer.toString(groupAddr) +
				" not defined for this application.");
			}
			createGroup(groupAddr);
			if (groups[groupAddr] != null)
			{
				// new group created, increment change count
				incrementChangeCount();
			}
		}

		if (groups[groupAddr] != null)
		{
			return groups[groupAddr];
		}

		return null;
	}


	@Override
	public final BusNetVar getNetVar(int groupAddr)
	{
		if (groupAddr >= 0 && groupAddr < groupCount)
		{
			return this.groups[groupAddr];
		}
		return null;
	}

	private TemperatureGroup getGroup(int groupAddr)
	{
		if (groupAddr >= 0 && groupAddr < groupCount)
		{
			return this.groups[groupAddr];
		}
		return null;
	}

	/**
	 * Always 0, whatever the number of groups.
	 */
	@Override
	public final int getCount()
	{
		return 0;
	}

	/**
	 * Synchronized so two callers cannot both fill the same empty slot; returns false for
	 * out-of-range or existing groups. A new group is in the OK state, as a lighting group is.
	 */
	private synchronized boolean createGroup(int groupAddr)
	{
		if ((groupAddr < 0) || (groupAddr >= groupCount))
			return false;
		if (this.groups[groupAddr] != null)
		{
			return false; // group already exists
		}
		this.groups[groupAddr] = new TemperatureGroup(groupAddr, this);
		this.groups[groupAddr].setState(3);
		return true; // group added
	}

	@Override
	public final void onTick()
	{
		SysEvent.log(3, 701, this.signature, "state=" + getStateName());
		for (int i = 0; i < groupCount; i++)
		{
			if (groups[i] != null)
			{
				groups[i].onTick();
			}
		}
	}

	/**
	 * Comma-separated list of existing group addresses, e.g. groups 3 and 17 give "3,17"; empty
	 * when none exist.
	 */
	public final String getDefaultId()
	{
		String result = "";
		for (int i = 0; i < groupCount; i++)
		{
			if (groups[i] != null)
			{
				result += Integer.toString(i) + ",";
			}
		}
		if (result.length() > 1)
		{
			return result.substring(0, result.length() - 1);
		}
		else
		{
			return result;
		}
	}

	private final void incrementChangeCount()
	{
		changeCount++;
	}

	/**
	 * Parses SAL records of 6 hex chars (command, group, value), e.g. "020A50" gives group 10 with
	 * value 0x50 = 80, which is 20.0 degrees.
	 */
	@Override
	public final boolean matchResponse(String response, int networkAddr, CBusUnitInfo [] srcInfo)
	{
		int groupAddr;
		int command;
		int length = response.length();
		int offset = 0;
		TemperatureGroup groupVar;

		CommandSessionCursor expCtx = new CommandSessionCursor(srcInfo);

		while (offset <= (length - 4))
		{	// pick up groupAddress & command
			try
			{
				command = HexUtil.parseHexByte(response.substring(offset, offset + 2));
				groupAddr = HexUtil.parseHexByte(response.substring(offset + 2, offset + 4));
			}
			catch (NumberFormatException nfe)
			{	// invalid hex values for groupAddr or command
				SysEvent.log(4, 824, this.signature, "bad SAL response: " + response);
				return false;
			}
			// chk command type is other (0x2)
			if ((command & 7) != 2)
			{	// I'm not interested in this kind of command
				SysEvent.log(4, 824, this.signature, "unknown SAL command: " + response);
				return false;
			}
			// NB: 'other' command type has one data byte, ie temperature value
			// pick up related temperature value
			int temperature;
			try
			{
				// A record cut short after the group byte throws StringIndexOutOfBounds and is
				// reported as an unknown response.
				temperature = HexUtil.parseHexByte(response.substring(offset + 4, offset + 6));
				offset += 6;
			}
			catch (StringIndexOutOfBoundsException sie)
			{
				SysEvent.log(4, 824, this.signature, "unknown response: " + response);
				return false;
			}
			catch (NumberFormatException nfe)
			{	// invalid hex values for word
				SysEvent.log(4, 824, this.signature, "unknown response: " + response);
				return false;
			}

			// a group we don't have yet is created, and this first value is broadcast on it
			groupVar = getOrCreateGroup(groupAddr);
			if (groupVar != null)
			{
				groupVar.broadcast(temperature, networkAddr,
				expCtx.next());
			}
		}
		return true;
	}

	@Override
	public final int getPriority()
	{
		return groupCount;
	}

	private static void attachTagDb(TagDBDynamics tagDB)
	{
	}

	/* internal data */
	int groupCount = 256;
	TemperatureGroup [] groups =
		new TemperatureGroup[groupCount];

	StringParameter groupsProperty = new StringParameter(
		"Groups", "List of groups in this application", 2, 8,
		new ParameterCallback() {
			@Override
			public void onRead()
			{
				String result = "";
				for (int i = 0; i < groupCount; i++)
				{
					if (CBusTemperatureBroadcastApplication.this.groups[i] != null)
					{
						result += Integer.toString(i) + ",";
					}
				}
				if (result.length() > 1)
				{
					groupsProperty.value = result.substring(0, result.length() - 1);
				}
				else
				{
					groupsProperty.value = result;
				}
			}
		}, "");

	IntParameter freeGroupProperty;

	private int pendingCount;
	private int changeCount;

	private static TagDBDynamics tagDb;
}
