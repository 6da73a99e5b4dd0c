package com.brinono.cgate.cbus.app.triggercontrol;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.ExposedMethod;
import unnamed.MethodResult;
import unnamed.ParameterCallback;
import unnamed.ResponseListener;

/**
 * One trigger group of the trigger control application. It exposes the methods TriggerMax,
 * TriggerMin, TriggerEvent and TriggerIndicatorKill that the TRIGGER words call, and reports the
 * trigger messages seen for it as events.
 */
public class CBusTriggerGroup extends BusNetVar {

	public CBusTriggerGroup(int addr, CBusApplication app) {
		super(addr, app);
		// All four methods require access level 3, the same level the TRIGGER word checks.
		methods.register(new ExposedMethod("TriggerMax", "Send a TRIGGER MAX command to the network", 3,
				new CodeMethodExposer(CBusTriggerControlCommand.TRIGGER_MAX)));
		methods.register(new ExposedMethod("TriggerMin", "Send a TRIGGER MIN command to the network", 3,
				new CodeMethodExposer(CBusTriggerControlCommand.TRIGGER_MIN)));
		methods.register(new ExposedMethod("TriggerEvent", "Send a TRIGGER EVENT command to the network", 3,
				new EventMethodExposer()));
		methods.register(new ExposedMethod("TriggerIndicatorKill", "Send an INDICATOR KILL command to the network", 3,
				new CodeMethodExposer(CBusTriggerControlCommand.INDICATOR_KILL)));
		signature.setNumber(addr, app, false);
	}

	/**
	 * Reports a trigger message seen on the network for this group as an event.
	 */
	final void onMessage(String eventName, String args, int mediaRoute, CBusUnitInfo srcUnit) {
		// Any message seen on the bus puts the group in state 3, whatever state it was in.
		setState(3);
		// For example, "event 10 sourceUnit=0" carries the media route after the sourceUnit label;
		// the unit description follows with no separator.
		String msg = eventName + (args.length() > 0 ? " " + args : "") + " sourceUnit=" + Integer.toString(mediaRoute);
		if (srcUnit != null)
			msg += srcUnit.describe();
		logEvent(msg);
		EventLog.logEvent(true, parent.getShortName(), eventName, signature, args, mediaRoute, srcUnit);
	}

	/**
	 * Sends a trigger message to this group: the code alone, or a trigger event with its
	 * action selector (actionSelector >= 0). Nothing is sent unless the group is running or the
	 * caller forces it.
	 */
	final boolean sendTrigger(int code, int actionSelector, boolean forceCommand, CBusUnitInfo srcUnit) {
		// In any state other than 3 the call returns false without sending, unless forceCommand is
		// set.
		if (!(isState(3) || forceCommand)) {
			return false;
		}
		CBusTriggerControlCommand c = new CBusTriggerControlCommand(srcUnit);
		CBusBaseNetwork nw = parent.getNetwork();
		// The command is bound to the network before its payload is set.
		c.bind(this.getContext(srcUnit), nw);
		// A selector of 0 or more always sends a trigger event and ignores code; the code-only
		// handlers pass -1.
		if (actionSelector >= 0) {
			c.configureEvent(parent.getUnitAddress(), index, actionSelector);
		} else {
			c.configure(parent.getUnitAddress(), code, index);
		}
		try {
			c.execute();
		} catch (CBusCommandException ex) {
			// A failed send is passed to the application with its message and reported as false,
			// not thrown.
			parent.handleEvent(ex.getMessage(), srcUnit);
			return false;
		}
		return true;
	}

	/** The action selector: a number from 0 through 255, or a level tag of the project. */
	private int parseActionSelector(StringTokenizer tokens) throws MethodParameterException {
		// With no token left, the selector is reported missing rather than treated as 0.
		if (tokens.hasMoreTokens() == false)
			throw new MethodParameterException("Action selector missing");
		String valueString = tokens.nextToken();
		try {
			// The numeric form is tried first; a tag is looked up only when that fails.
			return AddressResolver.parseLevel(valueString);
		} catch (NumberFormatException ex) {
			CBusBaseNetwork nw = parent.getNetwork();
			// Without a network or project there is no tag to look up, so the token is simply a
			// bad selector.
			Project p = nw == null ? null : nw.getProject();
			if (p == null) {
				throw new MethodParameterException("Bad action selector");
			}
			try {
				// The tag is resolved against this group's path.
				return p.getTagLevel(valueString, this.signature.getShortPath());
			} catch (NumberFormatException ex2) {
				throw new MethodParameterException("Bad action selector");
			}
		}
	}

	/*
	* Handler for TriggerMax, TriggerMin and TriggerIndicatorKill.
	*/
	class CodeMethodExposer extends ParameterCallback {
		private final int code;

		CodeMethodExposer(int code) {
			this.code = code;
		}

		@Override
		public final MethodResult execute(StringTokenizer args, ResponseListener rl) {
			boolean forceCommand = AddressResolver.isForce(args);
			// -1 marks "no action selector", so sendTrigger sends the code alone.
			return new MethodResult(sendTrigger(code, -1, forceCommand, rl.getOwner()));
		}
	}

	/*
	* Handler for TriggerEvent: "<action-selector> [force]".
	*/
	class EventMethodExposer extends ParameterCallback {
		@Override
		public final MethodResult execute(StringTokenizer args, ResponseListener rl)
				throws MethodParameterException
		{
			// The selector is taken before the force flag, so "force" must come after it; "force"
			// on its own is read as a selector and rejected.
			int action = parseActionSelector(args);
			boolean forceCommand = AddressResolver.isForce(args);
			return new MethodResult(sendTrigger(CBusTriggerControlCommand.TRIGGER_EVENT, action, forceCommand, rl.getOwner()));
		}
	}
}
