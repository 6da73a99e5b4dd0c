package com.brinono.cgate.cbus.app.lighting;

import com.brinono.cgate.cbus.app.CBusPhantomGroup;
import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.ApplicationGroup;
import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.EntityList;
import unnamed.ExposedMethod;
import unnamed.HexUtil;
import unnamed.MethodResult;
import unnamed.ParameterCallback;
import unnamed.ResponseListener;

/**
 * Lighting application: up to 256 groups, each holding a level. Lighting SAL heard on the bus
 * (including the gateway's own commands, which come back as loop-back) updates the group levels.
 */
public class CBusLightingApplication extends LabelSupportingApplication
{
	/** Ramp times in seconds, indexed by ramp rate; the opcode is 0x02 + 8 * index. */
	private static final int[] RAMP_TIMES = {
		0, 4, 8, 12, 20, 30, 40, 60, 90, 120, 180, 300, 420, 600, 900, 1020 };

	private static TagDBDynamics tagDb;

	/** Groups indexed by group address; a slot is null until the group is created. */
	public ApplicationGroup[] groups = new ApplicationGroup[256];

	public CBusLightingApplication(CBusBaseNetwork network, int application, String name, String description)
	{
		super(network, application, name, description);

		methods.register(new ExposedMethod("AllRamp",
				"Ramp all unprotected groups to <level> in <time>", 3,
				new AllRampMethodExposer(this)));
	}

	public static void setTagDBDynamics(TagDBDynamics dynamics)
	{
		tagDb = dynamics;
	}

	/**
	 * The ramp opcode for a ramp time in seconds: the first ramp rate at least as long, or the
	 * longest rate.
	 */
	static int rampCode(int seconds)
	{
		for (int i = 0; i < RAMP_TIMES.length; i++)
		{
			if (seconds <= RAMP_TIMES[i])
			{
				return 0x02 + (i << 3);
			}
		}
		return 0x7A;
	}

	/** The ramp time in seconds of a ramp opcode (0x02, 0x0A, ... 0x7A). */
	static int rampTime(int code)
	{
		return RAMP_TIMES[(code >> 3) & 0x0F];
	}

	/** The group at this address, or null if it does not exist. */
	public final ApplicationGroup getGroup(int group)
	{
		if (group >= 0 && group < groups.length)
		{
			return groups[group];
		}
		return null;
	}

	@Override
	public final ApplicationGroup findTerminal(int group)
	{
		return getGroup(group);
	}

	/** Comma-separated addresses of the groups there are, e.g. "0,5": the network's Groups. */
	@Override
	public String getLabel()
	{
		String list = "";
		for (int i = 0; i < groups.length; i++)
		{
			if (groups[i] != null)
			{
				list += Integer.toString(i) + ",";
			}
		}
		if (list.length() > 1)
		{
			list = list.substring(0, list.length() - 1);
		}
		return list;
	}

	/**
	 * Creates the group if the address is valid and the slot is empty. Synchronized so two
	 * callers cannot both fill the same slot.
	 */
	public final synchronized boolean createGroup(int group)
	{
		if (group < 0 || group >= groups.length || groups[group] != null)
		{
			return false;
		}
		groups[group] = new ApplicationGroup(group, this);
		groups[group].setState(3);
		return true;
	}

	/**
	 * Resolves "*" or a group number. With forCreation, missing groups are created.
	 */
	@Override
	public final void resolveAddress(String address, EntityList list, boolean forCreation, String option)
		throws AddressSyntaxException
	{
		if (address.equals("*"))
		{
			for (int i = 0; i < groups.length; i++)
			{
				if (forCreation)
				{
					createGroup(i);
				}
				if (groups[i] != null)
				{
					list.add(groups[i]);
				}
			}
			return;
		}

		int group;
		try
		{
			group = AddressResolver.parseNumberInRange(address, 0, groups.length - 1);
		}
		catch (NumberFormatException e)
		{
			throw new AddressSyntaxException("Invalid lighting group address");
		}
		if (forCreation)
		{
			createGroup(group);
		}
		if (groups[group] != null)
		{
			list.add(groups[group]);
		}
	}

	/**
	 * The AllRamp method: "level [time] [force]". Ramps every existing group that is not
	 * protected.
	 */
	@Override
	public final void handleTokens(StringTokenizer tokens, ResponseListener listener)
		throws MethodParameterException
	{
		int level;
		int time;
		try
		{
			level = AddressResolver.nextLevel(tokens);
			time = AddressResolver.parseTime(tokens, true);
		}
		catch (NumberFormatException e)
		{
			throw new MethodParameterException("Bad parameter to AllRamp");
		}
		boolean force = AddressResolver.isForce(tokens);
		CBusUnitInfo unitInfo = (listener != null) ? listener.getOwner() : null;

		for (int i = 0; i < groups.length; i++)
		{
			if (groups[i] != null && !groups[i].isProtected())
			{
				groups[i].rampTo(level, time, force, unitInfo);
			}
		}
	}

	/**
	 * Parses lighting SAL: "79 gg" on, "01 gg" off, "rc gg ll" ramp, "09 gg" terminate ramp, and
	 * label messages. Unknown groups are created as phantom groups when
	 * lighting.auto-phantom-groups is yes.
	 */
	@Override
	public boolean matchResponse(String sal, int sourceUnit, CBusUnitInfo[] units)
	{
		CommandSessionCursor cursor = new CommandSessionCursor(units);
		int pos = 0;
		int len = sal.length();

		// Each command needs at least an opcode and a group byte (four hex characters); a
		// trailing checksum byte is left over and ignored.
		while (pos <= len - 4)
		{
			int command;
			int group;
			try
			{
				command = HexUtil.parseHexByte(sal.substring(pos, pos + 2));
				group = HexUtil.parseHexByte(sal.substring(pos + 2, pos + 4));
			}
			catch (NumberFormatException e)
			{
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}

			if ((command & 0xe0) == 0xa0)
			{
				int next = parseSalLabel(sal, command, pos, sourceUnit, cursor.next());
				if (next < 0)
				{
					return false;
				}
				pos = next;
				continue;
			}

			int level = 0;
			int time = 0;
			if (command == 0x79)
			{
				level = 255;
				pos += 4;
			}
			else if (command == 0x01)
			{
				pos += 4;
			}
			else if (command == 0x09)
			{
				pos += 4;
			}
			else if ((command & 0x87) == 0x02)
			{
				try
				{
					level = HexUtil.parseHexByte(sal.substring(pos + 4, pos + 6));
				}
				catch (RuntimeException e)
				{
					SysEvent.log(4, 824, signature, "unknown response: " + sal);
					return false;
				}
				time = rampTime(command);
				pos += 6;
			}
			else
			{
				SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
				return false;
			}

			ApplicationGroup target = getGroup(group);
			if (target == null)
			{
				if (!translate("auto-phantom-groups", "yes").equalsIgnoreCase("yes"))
				{
					cursor.next();
					continue;
				}
				synchronized (this)
				{
					if (groups[group] == null)
					{
						groups[group] = new CBusPhantomGroup(group, this, sourceUnit);
						groups[group].setState(3);
						logDebug("automatic phantom group created at address " + Integer.toString(group));
					}
				}
				target = groups[group];
			}

			if (command == 0x09)
			{
				target.terminateRamp(sourceUnit, cursor.next());
			}
			else
			{
				target.setLevelFromUnit(level, sourceUnit, time, cursor.next());
			}
		}
		return true;
	}

	/**
	 * Exposes the lighting application's token handler as a parameter callback; execute forwards every
	 * token to the application.
	 */
	static class AllRampMethodExposer
	  extends ParameterCallback
	{
	  private CBusLightingApplication application;
	  
	  AllRampMethodExposer(CBusLightingApplication application)
	  {
	    this.application = application;
	  }
	  
	  @Override
	  public final MethodResult execute(StringTokenizer tokenizer, ResponseListener listener)
	    throws MethodParameterException
	  {
	    // The result is always true here, because any failure has to arrive as a thrown
	    // MethodParameterException.
	    this.application.handleTokens(tokenizer, listener);
	    return new MethodResult(true);
	  }
	}
}
