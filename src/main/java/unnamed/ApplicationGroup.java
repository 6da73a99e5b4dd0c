/*
 * Models one group of a parent application on the bus and publishes its parameters and callable
 * methods through the inherited registries, each backed by a small callback object that holds this
 * group and calls back into it. The send methods only build and send on, off, ramp or terminate
 * commands and return whether sending succeeded; they leave the local level alone. Incoming level
 * reports change the local level instead, through a LevelRamp that works out the current level
 * from elapsed time while a ramp runs. setLevelFromUnit and terminateRamp then pass the level to
 * every attached unit, notify registered EventHandlers and write an event-log entry.
 */
package unnamed;

import com.brinono.cgate.cbus.app.lighting.CBusLightingOffCommand;
import com.brinono.cgate.cbus.app.lighting.CBusLightingOnCommand;
import com.brinono.cgate.cbus.app.lighting.CBusLightingRampCommand;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Model of a group of units. Listeners ({@link EventHandler}) registered with
 * one or more instances of this class are told about level changes.
 */
public class ApplicationGroup extends BusNetVar
{
	/**
	 * ProtectHandler and UnprotectHandler write its value directly; isProtected and setProtected
	 * read and write the same value, so the flag has no other storage.
	 */
	public BooleanParameter protectedParam;
	/**
	 * Its value is refreshed from levelTracker only when LevelHandler.onRead runs; a write sends a
	 * zero-time ramp command instead of changing the model.
	 */
	IntParameter levelParam;
	/**
	 * Used by rampTo in place of a ramp time of -1.
	 */
	public IntParameter rampTimeParam;
	StringParameter unitsParam;
	StringParameter typeParam;

	/**
	 * Kept free of duplicates by onUnitAdded, so each unit hears a level change once.
	 */
	private Vector<CBusUnit> units;
	private ExposedMethod offMethod;
	private ExposedMethod onMethod;
	private ExposedMethod rampMethod;
	private ExposedMethod terminateRampMethod;
	private ExposedMethod protectMethod;
	private ExposedMethod unprotectMethod;

	/**
	 * Holds no null and no duplicate entries (see addListener).
	 */
	private Vector<EventHandler> listeners;
	// set when this group is an area rather than a plain group
	public boolean active;

	// whether to generate model-change events for group level changes
	private boolean modelChangeEvents;
	/**
	 * Every level read and write in this class goes through this tracker.
	 */
	private LevelRamp levelTracker;

	public ApplicationGroup(int groupNumber, CBusApplication parent)
	{
		super(groupNumber, parent);
		this.units = new Vector<CBusUnit>();
		this.listeners = new Vector<EventHandler>();
		this.active = false;
		this.levelTracker = new LevelRamp();		
		
		protectedParam = new BooleanParameter(
				"Protected",
				"If set, protects group from allon/alloff operations",
				2,
				3, null, false);
		properties.register(protectedParam);
		levelParam = new IntParameter(
				"Level",
				"The current level of this group",
				2,
				3, new LevelHandler(this), 0, 0, 255);
		properties.register(levelParam);
		rampTimeParam = new IntParameter(
				"RampTime",
				"The stored ramp time for this group - only impacts CI command",
				2,
				3, null, 0, 0, Integer.MAX_VALUE);
		properties.register(rampTimeParam);
		unitsParam = new StringParameter(
				"Units",
				"List of unit that this group is used by.",
				2,
				8, new UnitsListUpdater(this),"");
		properties.register(unitsParam);
		typeParam = new StringParameter(
				"Type",
				"Returns either group or area if this is an area",
				2,
				8, new TypeUpdater(this),"");
		properties.register(typeParam);

		offMethod = new ExposedMethod(
				"Off",
				"Turn off this group (set level to zero)",
				3,
				new OffHandler(this));
		methods.register(offMethod);

		onMethod = new ExposedMethod(
				"On",
				"Turn on this group (set level to maximum)",
				3,
				new OnHandler(this));
		methods.register(onMethod);

		rampMethod = new ExposedMethod(
				"Ramp",
				"Ramp this group to the specified level in the specified time",
				3,
				new RampHandler(this));
		methods.register(rampMethod);

		terminateRampMethod = new ExposedMethod(
				"TerminateRamp",
				"Send a ramp terminate command for this group",
				3,
				new TerminateRampHandler(this));
		methods.register(terminateRampMethod);

		protectMethod = new ExposedMethod(
				"Protect",
				"Protect this group from allon/alloff commands",
				3,
				new ProtectHandler(this));
		methods.register(protectMethod);

		unprotectMethod = new ExposedMethod(
				"UnProtect",
				"Unprotect this group from allon/alloff commands",
				3,
				new UnprotectHandler(this));
		methods.register(unprotectMethod);

		// The alias is set only with V1 addressing on a current parent; for example, network 254
		// and group 7 give "254.7".
		this.signature.setNumber(groupNumber, parent, false);

		if (ObjectSignature.isV1Addressing() && parent.isCurrent())
		{
			this.signature.alias = parent.network.networkNumber + "." + Integer.toString(groupNumber);
		}

		// Defaults to "yes"; any other value, compared ignoring case, switches off SyncUpdate
		// events from setLevel and setLevelDirect.
		String undermin = parent.network.getConfigValue("application.model-change-events", "yes");
		this.modelChangeEvents = undermin.equalsIgnoreCase("yes");
	}

	public final int getLevel()
	{
		return levelTracker.getLevel();
	}

	private void applyRamp(int targetLevel, int rampTime)
	{
		this.levelTracker.setLevelWithRamp(targetLevel, rampTime);
	}

	@Override
	public final void onUnitAdded(CBusUnit unit)
	{
		if (this.units.contains(unit))
		{
			return;
		}
		this.units.addElement(unit);
	}

	@Override
	public final void onUnitRemoved(CBusUnit unit)
	{
		// Vector.remove drops only the first match, so the loop repeats until no copy is left.
		while (this.units.contains(unit))
		{
			this.units.remove(unit);
		}
	}

	/**
	 * While a ramp is running, only the current level changes and the ramp target is kept. A
	 * SyncUpdate goes out only when the level read before the call differs from the one given.
	 */
	public final synchronized void setLevel(int level)
	{
		int currentLevel = this.levelTracker.getLevel();

		this.levelTracker.setCurrentLevel(level);

		if (this.modelChangeEvents && currentLevel != level)
		{
			sendSyncUpdate(level);
		}
	}

	/**
	 * Sets only the target. Once no ramp is running, getLevel snaps to that target: for example,
	 * at level 0 with no ramp, setLevelDirect(200) reads back 200 and sends "level=200".
	 */
	public final synchronized void setLevelDirect(int level)
	{
		int currentLevel = this.levelTracker.getLevel();

		this.levelTracker.setTargetLevel(level);
		int newLevel = this.levelTracker.getLevel();

		if (this.modelChangeEvents && currentLevel != this.levelTracker.getLevel())
		{
			sendSyncUpdate(newLevel);
		}
	}

	/* broadcast a SyncUpdate carrying the new level */
	private void sendSyncUpdate(int currentLevel)
	{
		String message = "level=" + Integer.toString(currentLevel);

		SysEvent.log(7,
				738, signature,
				"SyncUpdate: " + message);

		// The level goes both to the system log and to the event log.
		EventLog.logEvent(false, parent.getShortName(), "SyncUpdate", signature,
				message, -1, null);
	}

	public final void markActive(boolean active)
	{
		this.active = active;
	}

	public final boolean isActive()
	{
		return this.active;
	}

	/**
	 * Returns false both when the group is not in the OK state (3) and not forced, and when sending
	 * fails. The local level model is not changed here.
	 */
	public final boolean turnOn(CBusUnitInfo originatingUnit, boolean force)
	{
		// unless forced, send only while the group is in the OK state
		if (!isState(3) && !force)
		{
			return false;
		}

		// The command is addressed by the parent's unit address plus this group's index.
		CBusLightingOnCommand onCommand = new CBusLightingOnCommand(
				originatingUnit);
		onCommand.context = getContext(originatingUnit);
		onCommand.setTarget(parent.getUnitAddress(), index);
		onCommand.setNetwork(parent.getNetwork());
		onCommand.force = force; // force the call to send

		try
		{
			onCommand.send();
		} catch (CBusCommandException ce)
		{
			// The parent gets the error text along with the originating unit before false is
			// returned.
			parent.handleEvent(ce.getMessage(), originatingUnit);

			ce.report();
			return false;
		}
		return true;
	}

	public final boolean turnOff(CBusUnitInfo originatingUnit, boolean force)
	{
		// unless forced, send only while the group is in the OK state
		if (!isState(3) && !force)
		{
			return false;
		}

		CBusLightingOffCommand offCommand = new CBusLightingOffCommand(
				originatingUnit);
		offCommand.context = getContext(originatingUnit);
		offCommand.setTarget(parent.getUnitAddress(), index);
		offCommand.setNetwork(parent.getNetwork());
		offCommand.force = force; // force the call to send

		try
		{
			offCommand.send();
		} catch (CBusCommandException ce)
		{
			parent.handleEvent(ce.getMessage(), originatingUnit);

			ce.report();
			return false;
		}
		return true;
	}

	public final boolean rampTo(int levelTo, int time, boolean force, CBusUnitInfo originatingUnit)
	{
		// unless forced, send only while the group is in the OK state
		if (!isState(3) && !force)
		{
			return false;
		}

		// A time of -1 takes the stored RampTime; for example, with RampTime 4, rampTo(128, -1,
		// ...) sends a ramp to 128 over 4.
		if (time == -1)
		{
			time = this.rampTimeParam.value;
		}

		CBusLightingRampCommand rampCommand = new CBusLightingRampCommand(
				originatingUnit);
		rampCommand.context = getContext(originatingUnit);
		rampCommand.setNetwork(parent.getNetwork());
		// setTarget takes the time before the level.
		rampCommand.setTarget(parent.getUnitAddress(), index, time, levelTo);
		rampCommand.force = force; // force the call to send

		try
		{
			rampCommand.send();
		} catch (CBusCommandException ce)
		{
			parent.handleEvent(ce.getMessage(), originatingUnit);

			return false;
		}
		return true;
	}

	public final boolean sendTerminateRamp(CBusUnitInfo originatingUnit, boolean force)
	{
		// unless forced, send only while the group is in the OK state
		if (!isState(3) && !force)
		{
			return false;
		}

		// The terminate is sent as a ParameterRequest to the parent's unit address and this
		// group's index.
		ParameterRequest parameterRequest = new ParameterRequest(
				originatingUnit);
		parameterRequest.context = getContext(originatingUnit);
		parameterRequest.setParameter(parent.getUnitAddress(), index);
		parameterRequest.setNetwork(parent.getNetwork());
		parameterRequest.force = force; // force the call to send

		try
		{
			parameterRequest.send();
		} catch (CBusCommandException ce)
		{
			parent.handleEvent(ce.getMessage(), originatingUnit);

			ce.report();
			return false;
		}
		return true;
	}

	public final void setLevelFromUnit(int targetLevel, int fromUnit, int rampTime, CBusUnitInfo originatingUnit)
	{
		// An incoming level puts the group in state 3, which the send methods need unless forced.
		setState(3);
		int oldLevel = getLevel();

		// A ramp time of 0 sets the level at once; otherwise LevelRamp interpolates from the
		// current level toward targetLevel.
		applyRamp(targetLevel, rampTime);

		String onListString = "new level=" + Integer.toString(targetLevel) + " sourceunit="
				+ Integer.toString(fromUnit) + " ramptime="
				+ Integer.toString(rampTime);

		if (originatingUnit != null)
		{
			// The description is appended with no separator.
			onListString = onListString + originatingUnit.describe();
		}

		SysEvent.log(7,
				730, this.signature,
				onListString);

		// Iterate the units list and update the status fields
		Enumeration<?> unitEnum = this.units.elements();

		CBusUnit element = null;

		while (unitEnum.hasMoreElements())
		{
			element = (CBusUnit) unitEnum.nextElement();
			// Each unit gets this group's index, the target level and the ramp time, not the
			// interpolated current level.
			element.onGroupLevelChanged(this.index, targetLevel, rampTime, originatingUnit);
		}

		// Units are updated before listeners are notified and before the event-log entry is
		// written.
		notifyListeners(oldLevel, targetLevel, originatingUnit);
		logLevelChange(targetLevel, rampTime, fromUnit, originatingUnit);
	}

	// Does NOT trigger status updates for units
	public final void updateLevel(int targetLevel, int fromUnit, int rampTime)
	{
		// Logs to the system log only when the level changes, and sends nothing to units,
		// listeners or the event log.
		setState(3);
		int oldLevel = getLevel();

		applyRamp(targetLevel, rampTime);
		// Only trigger an event if the new and old levels are different.
		if (oldLevel != targetLevel)
		{
			String onListString = "new level=" + Integer.toString(targetLevel) + " sourceunit="
					+ Integer.toString(fromUnit) + " ramptime="
					+ Integer.toString(rampTime);

			SysEvent.log(7,
					730, this.signature,
					onListString);
		}
	}

	public final boolean terminateRamp(int fromUnit, CBusUnitInfo originatingUnit)
	{
		// Stop at the current level and forward it to the units
		int targetLevel = getLevel();

		// Reading the interpolated level first and then applying it with time 0 freezes the group
		// where the ramp had reached.
		applyRamp(targetLevel, 0);

		String onListString = "ramp terminated new level=" + Integer.toString(targetLevel)
		+ " sourceunit=" + Integer.toString(fromUnit);

		SysEvent.log(7,
				730, this.signature,
				onListString);

		// Iterate the units list and send out a ramp cmd to all units
		Enumeration<?> unitEnum = this.units.elements();

		CBusUnit element = null;

		while (unitEnum.hasMoreElements())
		{
			element = (CBusUnit) unitEnum.nextElement();
			// Units get ramp time 0, so they jump to the frozen level.
			element.onGroupLevelChanged(this.index, targetLevel, 0, originatingUnit);
		}

		notifyListeners(targetLevel, getLevel(), originatingUnit);
		// A ramp time of -1 selects "terminateramp" in logLevelChange; for example, a ramp frozen
		// at 80 logs "#level=80".
		logLevelChange(targetLevel, -1, fromUnit, originatingUnit);

		return true;
	}

	private void logLevelChange(int targetLevel, int rampTime, int fromUnit,
									CBusUnitInfo originatingUnit)
	{
		String command;
		String parameters = "";
		// Mapping: time 0 with level 0 gives "off", level 255 gives "on", and any other level
		// gives "ramp L 0". A negative time gives "terminateramp", and a positive time gives "ramp
		// L T"; for example, 128 over 4 logs "ramp" with "128 4".
		if (rampTime == 0)
		{
			if (targetLevel == 0)
			{
				command = "off";
			} else if (targetLevel == 255)
			{
				command = "on";
			} else
			{
				command = "ramp";
				parameters = Integer.toString(targetLevel) + " 0";
			}
		} else
		{
			if (rampTime < 0)
			{
				command = "terminateramp";
				parameters = "#level=" + Integer.toString(targetLevel);
			} else
			{
				command = "ramp";
				parameters = Integer.toString(targetLevel) + " " + Integer.toString(rampTime);
			}
		}
		
		EventLog.logEvent(true, parent.getShortName(), command,
				signature, parameters, fromUnit, originatingUnit);

	}

	public final void addListener(EventHandler listener)
	{
		// Null and already-registered listeners are ignored, so each is called once per change.
		if (listener != null
				&& !this.listeners.contains(listener))
		{
			this.listeners.addElement(listener);
		}
	}

	public final void removeListener(EventHandler listener)
	{
		if (listener != null)
		{
			// Repeats until every copy is gone, as removeElement drops only the first.
			while (this.listeners.contains(listener))
			{
				this.listeners.removeElement(listener);
			}
		}
	}

	private void notifyListeners(int oldLevel, int newLevel, CBusUnitInfo initiator)
	{
		// Each listener gets this group, the new level and the initiator.
		Enumeration<?> enumTask = this.listeners.elements();

		while (enumTask.hasMoreElements())
		{
			((EventHandler) enumTask.nextElement()).handleEvent(this, newLevel, initiator);
		}
	}

	@Override
	public final void onTick()
	{
		// Each tick writes the state and the current interpolated level to the system log.
		SysEvent.log(3,
				701, this.signature,
				"state=" + getStateName());
		
		SysEvent.log(3,
				701, this.signature,
				"level=" + Integer.toString(getLevel()));

	}

	public final void setProtected(boolean prot)
	{
		protectedParam.value = prot;
	}

	public final boolean isProtected()
	{
		return protectedParam.value;
	}

	public final String getUnitIds()
	{
		// Builds a comma-separated list of unit addresses, then trims the trailing comma; for
		// example, units 12 and 40 give "12,40", and no units give "".
		String ids = "";
		Enumeration<?> unitEnum = this.units.elements();
		CBusUnit element;
		while (unitEnum.hasMoreElements())
		{
			element = (CBusUnit) unitEnum.nextElement();
			ids += Integer.toString(element.getUnitAddress());
			ids += ",";
		}

		if (ids.length() > 1)
		{
			return ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	public final int getRampTime()
	{
		return this.rampTimeParam.value;
	}

	public final void setRampTime(int time)
	{
		this.rampTimeParam.value = time;
	}
}
