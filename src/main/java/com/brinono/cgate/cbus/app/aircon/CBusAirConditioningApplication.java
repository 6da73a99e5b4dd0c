/*
 * Resolves ward and schedule addresses, sends air-conditioning messages to wards and logs the
 * air-conditioning SAL text seen on the bus as events. Wards are made on first use by getWard,
 * through which the single-ward and schedule resolve paths pass. Each sending method checks the
 * ward, builds the hex data and hands the command to send, which binds it to the caller's context
 * and the network. Incoming text is cut into messages by the length packed into each command code.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.EntityList;
import unnamed.EventLog;
import unnamed.HexUtil;

/**
 * The air-conditioning application: sends the AIRCON words' messages to the wards (zone
 * groups) and reports the air-conditioning messages seen on the bus as events. Addresses below
 * it are ward[/schedule[/period]].
 * Message layout: a command code whose low 3 bits (low 5 bits when bit 7 is set) count the data
 * bytes, then the ward and the data: 79 ww ward on, 01 ww ward off, 11 ww refresh, 2F/47 zone
 * HVAC/humidity mode, 55/5D/65 HVAC upper guard/lower guard/setback limit, 6D/75/7D the same
 * for humidity.
 */
public class CBusAirConditioningApplication extends CBusBaseApplication
{
	/** The highest level a schedule period may set. */
	static int maxLevel = 0xFFFF;

	/** The highest plant mode. */
	static int maxPlantMode = 7;

	/**
	 * Ward numbers are one byte, 0 to 255; this bounds both parseWard for addresses and checkWard
	 * for method calls.
	 */
	private static final int WARD_COUNT = 256;

	private final AirconWard[] wards = new AirconWard[WARD_COUNT];

	public CBusAirConditioningApplication(CBusBaseNetwork nw, int address, String type, String handler) {
		super(nw, address, type, handler);
	}

	@Override
	public final boolean start() {
		// Start opens nothing and always succeeds; the lifecycle methods only pass a state number
		// to setState.
		setState(3);
		return true;
	}

	@Override
	public final void stop() {
		setState(4);
	}

	@Override
	public final void pause() {
		setState(2);
	}

	@Override
	public final void onTick() {
		SysEvent.log(3, 701, signature, "state=" + getStateName());
	}

	/**
	 * Synchronized so two callers finding the same empty slot cannot each make a ward, with one of
	 * them then holding a ward that is not in the array.
	 */
	private synchronized AirconWard getWard(int ward) {
		if (wards[ward] == null) {
			wards[ward] = new AirconWard(ward, this);
		}
		return wards[ward];
	}

	/**
	 * A NumberFormatException from the range parse becomes an AddressSyntaxException, so address
	 * callers see one error type.
	 */
	private int parseWard(String address) throws AddressSyntaxException {
		try {
			return AddressResolver.parseNumberInRange(address, 0, WARD_COUNT - 1);
		} catch (NumberFormatException e) {
			throw new AddressSyntaxException("Invalid air-conditioning ward address");
		}
	}

	@Override
	public final void resolveAddress(String address, EntityList list, boolean create, String handler)
			throws AddressSyntaxException {
		// "*" lists only wards already made, in ward order, and never creates one; if none has
		// been made, nothing is added and no error is raised.
		if (address.equals("*")) {
			for (int i = 0; i < WARD_COUNT; i++) {
				if (wards[i] != null) {
					list.add(wards[i]);
				}
			}
			return;
		}
		int ward = parseWard(address);
		// Without create, a ward never made, such as "12" on a fresh application, is an address
		// error.
		if (wards[ward] == null && !create) {
			throw new AddressSyntaxException("Non-existent air-conditioning ward address");
		}
		list.add(getWard(ward));
	}

	@Override
	public final void resolveAddressPair(String ward, String schedule, EntityList list, boolean create)
			throws AddressParseException {
		// The null period and empty tokenizer make resolveSchedule add the schedule itself. The
		// ward is made here whatever create says; create only decides whether a new schedule may
		// be made.
		getWard(parseWard(ward)).resolveSchedule(schedule, null, new StringTokenizer(""), list, create);
	}

	@Override
	public final void resolveAddressTokens(String ward, String schedule, StringTokenizer rest, EntityList list,
			boolean create) throws AddressParseException {
		// The next token is the period, and the remainder goes down with it; an empty rest makes
		// nextToken throw NoSuchElementException.
		getWard(parseWard(ward)).resolveSchedule(schedule, rest.nextToken(), rest, list, create);
	}

	private static void checkWard(int ward) throws MethodParameterException {
		if (ward < 0 || ward >= WARD_COUNT) {
			throw new MethodParameterException("bad ward: " + ward);
		}
	}

	/** A comma-separated list of zones 0..7 as the zone-list byte (bit n for zone n). */
	private static int parseZoneList(String zones) throws MethodParameterException {
		// Each zone sets its own bit, so "0,2" gives 0x05; spaces are trimmed, a repeated zone
		// sets the same bit again, and an empty string gives 0.
		int bits = 0;
		StringTokenizer t = new StringTokenizer(zones, ",");
		while (t.hasMoreTokens()) {
			String z = t.nextToken().trim();
			int zone;
			try {
				zone = Integer.parseInt(z);
			} catch (NumberFormatException e) {
				throw new MethodParameterException("bad zone: " + z);
			}
			if (zone < 0 || zone > 7) {
				throw new MethodParameterException("bad zone: " + z);
			}
			bits |= 1 << zone;
		}
		return bits;
	}

	private void send(CBusAirconBaseCommand c, CBusUnitInfo origin) throws MethodException {
		// A CBusCommandException is reported first, then rethrown as a MethodException with the
		// same message.
		c.bind(getContext(origin), getNetwork());
		try {
			c.send();
		} catch (CBusCommandException e) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	private void sendMessage(int code, String data, CBusUnitInfo origin) throws MethodException {
		// The base command is abstract, so an empty anonymous subclass carries messages that need
		// only the payload it builds.
		CBusAirconBaseCommand c = new CBusAirconBaseCommand(origin) { };
		c.sendCommand(unitAddress, code, data);
		send(c, origin);
	}

	private void sendLimit(int code, int ward, String zones, int limit, int mode, boolean raw, CBusUnitInfo origin)
			throws MethodException {
		checkWard(ward);
		CBusAirconBaseCommand c = new CBusAirconBaseCommand(origin) { };
		// Data is the ward byte, the zone-list byte, the limit, then a flags byte with only mode
		// and raw set, so mode 3 with raw gives 0x0B. Every limit code ends in binary 101, which
		// declares five data bytes.
		c.sendCommand(unitAddress, code, HexUtil.toHexByte(ward) + HexUtil.toHexByte(parseZoneList(zones))
				+ HexUtil.toPaddedHex(limit, 2) + HexUtil.toHexByte(c.packModeFlags(mode, raw, false, false, false)));
		send(c, origin);
	}

	public final void refresh(int ward, CBusUnitInfo origin) throws MethodException {
		checkWard(ward);
		// Refresh, ward on and ward off carry only the ward byte; codes 0x11, 0x79 and 0x01 all
		// end in binary 001, which declares one data byte.
		sendMessage(0x11, HexUtil.toHexByte(ward), origin);
	}

	public final void setWardOn(int ward, CBusUnitInfo origin) throws MethodException {
		checkWard(ward);
		sendMessage(0x79, HexUtil.toHexByte(ward), origin);
	}

	public final void setWardOff(int ward, CBusUnitInfo origin) throws MethodException {
		checkWard(ward);
		sendMessage(0x01, HexUtil.toHexByte(ward), origin);
	}

	public final void setZoneHvacMode(int ward, String zones, int mode, boolean raw, boolean setbackEnabled,
			boolean guardEnabled, boolean useAuxLevel, int type, int level, int auxLevel, CBusUnitInfo origin)
			throws MethodException {
		checkWard(ward);
		CBusAirconSetZoneHvacModeCommand c = new CBusAirconSetZoneHvacModeCommand(origin);
		c.setZoneHvacMode(unitAddress, ward, parseZoneList(zones), mode, raw, setbackEnabled, guardEnabled,
				useAuxLevel, type, level, auxLevel);
		send(c, origin);
	}

	public final void setZoneHumidityMode(int ward, String zones, int mode, boolean raw, boolean setbackEnabled,
			boolean guardEnabled, boolean useAuxLevel, int type, int level, int auxLevel, CBusUnitInfo origin)
			throws MethodException {
		checkWard(ward);
		CBusAirconSetZoneHumidityModeCommand c = new CBusAirconSetZoneHumidityModeCommand(origin);
		c.setZoneHumidityMode(unitAddress, ward, parseZoneList(zones), mode, raw, setbackEnabled, guardEnabled,
				useAuxLevel, type, level, auxLevel);
		send(c, origin);
	}

	public final void setHvacUpperGuardLimit(int ward, String zones, int limit, int mode, boolean raw,
			CBusUnitInfo origin) throws MethodException {
		sendLimit(0x55, ward, zones, limit, mode, raw, origin);
	}

	public final void setHvacLowerGuardLimit(int ward, String zones, int limit, int mode, boolean raw,
			CBusUnitInfo origin) throws MethodException {
		sendLimit(0x5D, ward, zones, limit, mode, raw, origin);
	}

	public final void setHvacSetbackLimit(int ward, String zones, int limit, int mode, boolean raw,
			CBusUnitInfo origin) throws MethodException {
		sendLimit(0x65, ward, zones, limit, mode, raw, origin);
	}

	public final void setHumidityUpperGuardLimit(int ward, String zones, int limit, int mode, boolean raw,
			CBusUnitInfo origin) throws MethodException {
		sendLimit(0x6D, ward, zones, limit, mode, raw, origin);
	}

	public final void setHumidityLowerGuardLimit(int ward, String zones, int limit, int mode, boolean raw,
			CBusUnitInfo origin) throws MethodException {
		sendLimit(0x75, ward, zones, limit, mode, raw, origin);
	}

	public final void setHumiditySetbackLimit(int ward, String zones, int limit, int mode, boolean raw,
			CBusUnitInfo origin) throws MethodException {
		sendLimit(0x7D, ward, zones, limit, mode, raw, origin);
	}

	/** The event name for a command code, or null for a code this application does not know. */
	private static String eventName(int code) {
		switch (code) {
		case 0x01: return "set_ward_off";
		case 0x79: return "set_ward_on";
		case 0x11: return "refresh";
		case 0x2F: return "set_zone_hvac_mode";
		case 0x47: return "set_zone_humidity_mode";
		case 0x55: return "set_hvac_upper_guard_limit";
		case 0x5D: return "set_hvac_lower_guard_limit";
		case 0x65: return "set_hvac_setback_limit";
		case 0x6D: return "set_humidity_upper_guard_limit";
		case 0x75: return "set_humidity_lower_guard_limit";
		case 0x7D: return "set_humidity_setback_limit";
		default: return null;
		}
	}

	/**
	Parse a response comprising one or more air-conditioning SAL messages.
	*/
	@Override
	public final boolean matchResponse(String sal, int sourceUnit, CBusUnitInfo[] units) {
		int pos = 0;
		int len = sal.length();
		CommandSessionCursor us = new CommandSessionCursor(units);

		// Every message needs a code and a ward byte; a trailing checksum is left over.
		while (pos <= len - 4) {
			int code;
			int ward;
			try {
				code = HexUtil.parseHexByte(sal.substring(pos, pos + 2));
				ward = HexUtil.parseHexByte(sal.substring(pos + 2, pos + 4));
			} catch (NumberFormatException ex) {
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}
			// The data length in bytes, ward included, comes from the code: 0x79 & 7 = 1 gives end
			// = pos + 4, 0x55 gives 5 and end = pos + 12, and a code with bit 7 set, such as 0x85,
			// uses its low 5 bits, again 5.
			int end = pos + 2 + (((code & 0x80) != 0 ? code & 0x1F : code & 0x07) << 1);
			String name = eventName(code);
			// An unknown code, or a length that runs past the text, fails the whole response, but
			// events already logged for earlier messages stay logged.
			if (name == null || end > len) {
				SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
				return false;
			}
			// "7905" gives code 0x79, end 4 and param "5"; longer messages append their remaining
			// data as raw hex.
			String param = Integer.toString(ward);
			if (end > pos + 4) {
				param += " " + sal.substring(pos + 4, end);
			}
			logDebug(name + " " + param + " sourceUnit=" + Integer.toString(sourceUnit));
			EventLog.logEvent(true, getShortName(), name, signature, param, sourceUnit, us.next());
			// Once fewer than 4 characters are left the loop stops, so a trailing 2-character
			// checksum is never read.
			pos = end;
		}
		return true;
	}
}
