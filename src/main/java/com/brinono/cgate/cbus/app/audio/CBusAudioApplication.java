package com.brinono.cgate.cbus.app.audio;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.lighting.CBusLightingRampCommand;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.AddressedCommand;
import unnamed.ApplicationAddress;
import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.EventLog;
import unnamed.HexUtil;

/**
 * Multi-room audio application. Each command is a command byte (its low bits count the bytes
 * that follow, as in lighting) and a zone byte (see AudioZoneFunction):
 * 79 on, 01 off, 02..7A ramp (lighting ramp rates, then the level), 09 terminate ramp,
 * 11 next feed, 19 previous feed, 21 dynamic 1, 29 dynamic 2, 31 next language,
 * 39 zone descriptor request, 41 zone feed label request, 49 output device status request,
 * 51 request current feed, 59 set feed, 61 output common control (control code, no zone);
 * 82 mute (mode), A2 current feed (gain), C2 output error code (code),
 * E3 high priority (multiplexer code, level, feed).
 * Messages seen on the bus are reported as events named like the AUDIO sub-commands.
 */
public class CBusAudioApplication extends CBusBaseApplication
{
	/** Names of the one-byte commands, by the group bits of the command byte. */
	private static final String[] SHORT_NAMES = {
		"off", "terminateramp", "next_feed", "previous_feed", "dynamic_1", "dynamic_2",
		"next_language", "zone_descriptor_request", "zone_feed_label_request",
		"output_device_status_request", "request_current_feed", "set_feed",
		"output_common_control", null, null, "on"
	};

	/** Names of the extended commands, by the group bits of the command byte. */
	private static final String[] LONG_NAMES = {
		"mute", "current_feed", "output_error_code", "high_priority"
	};

	public CBusAudioApplication(CBusBaseNetwork nw, int address, String type, String handler) {
		super(nw, address, type, handler);
	}

	@Override
	public final boolean start() {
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

	public final void sendOn(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("79" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendOff(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("01" + HexUtil.toHexByte(f.code), of);
	}

	/** Ramps the zone to level; the time in seconds is rounded up to a lighting ramp rate. */
	public final void sendRamp(AudioZoneFunction f, int level, int time, CBusUnitInfo of) throws MethodException {
		// The zone byte takes the place of the lighting group, and the ramp command turns the time
		// into a ramp rate.
		CBusLightingRampCommand c = new CBusLightingRampCommand(of);
		c.setTarget(unitAddress, f.code, time, level);
		send(c, of);
	}

	public final void sendTerminateRamp(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("09" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendNextFeed(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("11" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendPreviousFeed(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("19" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendDynamic1(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("21" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendDynamic2(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("29" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendNextLanguage(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("31" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendZoneDescriptorRequest(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("39" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendZoneFeedLabelRequest(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("41" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendOutputDeviceStatusRequest(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("49" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendRequestCurrentFeed(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("51" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendSetFeed(AudioZoneFunction f, CBusUnitInfo of) throws MethodException {
		sendMessage("59" + HexUtil.toHexByte(f.code), of);
	}

	public final void sendOutputCommonControl(int controlCode, CBusUnitInfo of) throws MethodException {
		// Output common control carries a control code where the other commands carry the zone
		// byte.
		sendMessage("61" + HexUtil.toHexByte(controlCode), of);
	}

	public final void sendMute(AudioZoneFunction f, int mode, CBusUnitInfo of) throws MethodException {
		sendMessage("82" + HexUtil.toHexByte(f.code) + HexUtil.toHexByte(mode), of);
	}

	public final void sendCurrentFeed(AudioZoneFunction f, int gain, CBusUnitInfo of) throws MethodException {
		sendMessage("A2" + HexUtil.toHexByte(f.code) + HexUtil.toHexByte(gain), of);
	}

	public final void sendOutputErrorCode(AudioZoneFunction f, int errorCode, CBusUnitInfo of) throws MethodException {
		sendMessage("C2" + HexUtil.toHexByte(f.code) + HexUtil.toHexByte(errorCode), of);
	}

	/**
	 * High priority takes no zone; the multiplexer code is sent as given.
	 */
	public final void sendHighPriority(int multiplexerCode, int level, int feed, CBusUnitInfo of) throws MethodException {
		sendMessage("E3" + HexUtil.toHexByte(multiplexerCode) + HexUtil.toHexByte(level) + HexUtil.toHexByte(feed), of);
	}

	private void sendMessage(String payload, CBusUnitInfo of) throws MethodException {
		send(new AudioMessage(of, unitAddress, payload), of);
	}

	private void send(AddressedCommand c, CBusUnitInfo of) throws MethodException {
		c.bind(getContext(of), network);
		try {
			c.execute();
		} catch (CBusCommandException e) {
			e.log();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	Parse a response comprising one or more audio SAL packets.
	*/
	@Override
	public final boolean matchResponse(String sal, int sourceUnit, CBusUnitInfo[] units) {
		// Each packet takes one unit from the cursor, so events stay paired with units in order.
		CommandSessionCursor us = new CommandSessionCursor(units);
		String rest = sal;
		// Fewer than four characters left is only the checksum.
		while (rest.length() >= 4) {
			ApplicationAddress command = new ApplicationAddress();
			// A bad packet rejects the whole response, but events already logged for earlier
			// packets stay logged.
			if (!command.parse(rest)) {
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}
			rest = command.getRemainder();
			String name;
			// A plain command with two following bytes is a ramp: the zone and the level, with the
			// rate in the command byte.
			if (!command.isExtended() && command.getCount() == 2) {
				name = "ramp";
			}
			else if (!command.isExtended() && command.getCount() == 1) {
				// Groups whose name is null fall through to the unknown-command path.
				name = SHORT_NAMES[command.getGroup()];
			}
			else if (command.isExtended() && command.getCount() == (command.getGroup() == 3 ? 3 : 2)) {
				name = LONG_NAMES[command.getGroup()];
			}
			else {
				name = null;
			}
			if (name == null) {
				SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
				return false;
			}
			String param = "";
			for (int i = 0; i < command.getCount(); i++) {
				// Bytes are listed in decimal and separated by spaces: zone 0x53 and level 0x80
				// give "83 128".
				param += (i > 0 ? " " : "") + command.intByteAt(i);
			}
			logDebug(name + " " + param + " sourceUnit=" + Integer.toString(sourceUnit) + us.describe2());
			EventLog.logEvent(true, getShortName(), name, signature, param, sourceUnit, us.next());
		}
		return true;
	}

	/** An audio message: "\05", the application, "00", then the payload. */
	static final class AudioMessage extends AddressedCommand {
		AudioMessage(CBusUnitInfo origin, int application, String payload) {
			super(origin);
			this.address = toHexByte(application);
			this.payload = payload;
			// The Java literal is a backslash followed by the characters 05, not a control
			// character.
			this.commandString = "\\05" + address + "00" + payload;
			retries = 0;
			// The data length counts payload bytes, two hex characters each.
			dataLength = payload.length() / 2;
		}
	}
}
