package com.brinono.cgate.cbus.app.triggercontrol;

import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.EntityList;
import unnamed.HexUtil;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

/**
 * The trigger control application: holds the trigger groups (0 to 255) the TRIGGER words
 * address, and reports the trigger messages seen on the bus as events: 79 gg max, 01 gg min,
 * 02 gg aa event with action selector aa, 09 gg indicator kill; A0..BF are label messages.
 */
public class CBusTriggerControlApplication extends LabelSupportingApplication
{
	/** Group addresses run from 0 to groupCount - 1. */
	static int groupCount = 256;

	/**
	 * Indexed by group address; an entry stays null until the group is created, and is never
	 * cleared here.
	 */
	CBusTriggerGroup[] groups = new CBusTriggerGroup[groupCount];

	/**
	 * The value is rebuilt on every read, so it also lists groups created after registration.
	 */
	StringParameter groupsProperty = new StringParameter("Groups",
			"List of groups in this application",
			2, 8,
			new ParameterCallback() {
				@Override
				public final void onRead() {
					groupsProperty.value = getGroupList();
				}
			}, "");

	public CBusTriggerControlApplication(CBusBaseNetwork nw,
			int address, String type, String handler) {
		super(nw, address, type, handler);
		properties.register(groupsProperty);
	}

	/**
	 * Resolves a trigger group address ("*" for every group there is); creation makes a missing
	 * group, which takes the application's state.
	 */
	@Override
	public final void resolveAddress(String address, EntityList events, boolean forCreation, String handler)
	throws AddressSyntaxException {
		// "*" only gathers groups that already exist and never creates any, even with forCreation
		// set.
		if (address.equals("*")) {
			for (int i = 0; i < groupCount; i++) {
				if (groups[i] != null) {
					events.add(groups[i]);
				}
			}
			return;
		}
		int i;
		try {
			// Any unparsable or out-of-range address surfaces as AddressSyntaxException, not
			// NumberFormatException.
			i = AddressResolver.parseNumberInRange(address, 0, groupCount - 1);
		} catch (NumberFormatException e) {
			throw new AddressSyntaxException("Invalid trigger group address");
		}
		// A new group copies the application's current state so it does not lag behind a start or
		// pause.
		if (groups[i] == null && forCreation) {
			getOrCreateGroup(i).setState(getState());
		}
		// Without forCreation, a missing group adds nothing and the list is left as it was.
		if (groups[i] != null) {
			events.add(groups[i]);
		}
	}

	@Override
	public final boolean start() {
		// The application's state is set before the groups', and only groups that exist now are
		// changed.
		setState(3);
		for (int i = 0; i < groupCount; i++) {
			if (groups[i] != null) {
				groups[i].setState(3);
			}
		}
		return true;
	}

	@Override
	public final void stop() {
		setState(4);
		for (int i = 0; i < groupCount; i++) {
			if (groups[i] != null) {
				groups[i].setState(4);
			}
		}
	}

	@Override
	public final void pause() {
		setState(2);
		for (int i = 0; i < groupCount; i++) {
			if (groups[i] != null) {
				groups[i].setState(2);
			}
		}
	}

	/**
	 * Synchronized so the check and the creation happen as one step and one address yields one
	 * group object.
	 */
	private synchronized CBusTriggerGroup getOrCreateGroup(int address) {
		if (groups[address] == null) {
			groups[address] = new CBusTriggerGroup(address, this);
		}
		return groups[address];
	}

	@Override
	public final BusNetVar getNetVar(int address) {
		// Returns null both for an out-of-range address and for an in-range group not yet created.
		if (address >= 0 && address < groupCount) {
			return groups[address];
		}
		return null;
	}

	@Override
	public final int getCount() {
		// This is the size of the address space (256), not the number of groups that exist.
		return groupCount;
	}

	@Override
	public final void onTick() {
		SysEvent.log(3, 701, signature, "state=" + getStateName());
		for (int i = 0; i < groupCount; i++) {
			if (groups[i] != null) {
				groups[i].onTick();
			}
		}
	}

	/** Comma-separated addresses of the groups there are, e.g. "0,5". */
	public final String getGroupList() {
		// Groups 0 and 5 build "0,5," and the trailing comma is cut to give "0,5"; no groups gives
		// "".
		String list = "";
		for (int i = 0; i < groupCount; i++) {
			if (groups[i] != null) {
				list += Integer.toString(i) + ",";
			}
		}
		// A single entry such as "3," has length 2, so it is also trimmed.
		if (list.length() > 1) {
			list = list.substring(0, list.length() - 1);
		}
		return list;
	}

	/**
	 * Parses one or more trigger control SAL messages and reports each as an event of its group;
	 * a group the bus reports that does not exist yet is made.
	 */
	@Override
	public final boolean matchResponse(String sal, int mediaRoute, CBusUnitInfo[] units) {
		// One SAL string may carry several messages back to back; "79050105" is max then min for
		// group 5.
		int pos = 0;
		int len = sal.length();
		// One source unit is taken from the cursor per message, labels included, in message order.
		CommandSessionCursor us = new CommandSessionCursor(units);

		// Each message needs at least a command and a group byte (4 hex digits); 1 to 3 leftover
		// characters are ignored.
		while (pos <= len - 4) {
			int command;
			int address;
			try {
				// A bad hex pair rejects the rest of the string, but messages already reported
				// stay reported.
				command = HexUtil.parseHexByte(sal.substring(pos, pos + 2));
				address = HexUtil.parseHexByte(sal.substring(pos + 2, pos + 4));
			} catch (NumberFormatException ex) {
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}
			// Commands A0 to BF are labels; the parser returns the position after the label, or a
			// negative value on failure.
			if ((command & 0xe0) == 0xa0) {
				int newPos = parseSalLabel(sal, command, pos, mediaRoute, us.next());
				if (newPos < 0) {
					return false;
				}
				pos = newPos;
				continue;
			}
			String eventName;
			String args = "";
			if (command == CBusTriggerControlCommand.TRIGGER_MAX) {
				eventName = "max";
				pos += 4;
			}
			else if (command == CBusTriggerControlCommand.TRIGGER_MIN) {
				eventName = "min";
				pos += 4;
			}
			else if (command == CBusTriggerControlCommand.INDICATOR_KILL) {
				eventName = "indicatorkill";
				pos += 4;
			}
			else if (command == CBusTriggerControlCommand.TRIGGER_EVENT) {
				try {
					// A trigger event needs a third byte; a string that is too short throws
					// StringIndexOutOfBoundsException, caught here too. "0A" gives args "10".
					args = Integer.toString(HexUtil.parseHexByte(sal.substring(pos + 4, pos + 6)));
				} catch (RuntimeException ex) {
					SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
					return false;
				}
				eventName = "event";
				pos += 6;
			}
			else {
				// An unknown command stops the parse, because its length, and so the next
				// message's start, is unknown.
				SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
				return false;
			}
			CBusTriggerGroup group = groups[address];
			if (group == null) {
				// Bus traffic for an unknown group creates it; unlike resolveAddress, its state is
				// not copied from the application.
				group = getOrCreateGroup(address);
				logDebug("automatic trigger group created at address " + Integer.toString(address));
			}
			group.onMessage(eventName, args, mediaRoute, us.next());
		}
		// True only when every message in the string was parsed.
		return true;
	}
}
