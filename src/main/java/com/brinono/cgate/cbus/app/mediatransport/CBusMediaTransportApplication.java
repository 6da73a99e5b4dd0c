/*
 * Sends media transport control messages to the bus for one application address, and turns media
 * transport messages received from the bus into logged events. Each outgoing request is either
 * built by its own command class or assembled here by sendMessage or sendExtended into a
 * MediaTransportMessage. Every request then goes to send, which binds it to the caller's context
 * and the network and runs it. matchResponse walks a received SAL string one message at a time. It
 * picks an event name from the command's group and extended flag, and appends the message bytes as
 * decimal parameters.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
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
 * Media transport control application. Every command is a command byte (its low bits count the
 * bytes that follow), the media link group, then the command's data. The command byte's group
 * bits name the command: 0 stop, 1 pause, 2 set category, 3 set selection, 4 set track,
 * 5 shuffle, 6 repeat, 7 next category, 8 next selection, 9 next track, 10 forward, 11 rewind,
 * 12 source power, 13 total tracks, 14 status request, 15 play; in the extended form
 * 0 track name, 1 selection name, 2 category name, 3 enumerate (3 bytes) or enumeration size
 * (4 bytes). Messages seen on the bus are reported as events named like the MEDIATRANSPORT
 * sub-commands.
 */
public class CBusMediaTransportApplication extends CBusBaseApplication
{
	/**
	 * Short-form event names, indexed by the command byte's group bits, so the order must follow
	 * the numbering 0 to 15; for example, group 9 gives "next_track".
	 */
	private static final String[] SHORT_NAMES = {
		"stop", "pause", "set_category", "set_selection", "set_track", "shuffle", "repeat",
		"next_category", "next_selection", "next_track", "forward", "rewind", "source_power",
		"total_tracks", "status_request", "play"
	};

	/**
	 * Extended-form names for groups 0 to 2 only; group 3 is told apart by its byte count instead
	 * and has no entry here.
	 */
	private static final String[] NAME_COMMANDS = { "track_name", "selection_name", "category_name" };

	public CBusMediaTransportApplication(CBusBaseNetwork nw, int address, String type, String handler) {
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

	public final void play(int group, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportPlayCommand c = new CBusMediaTransportPlayCommand(of);
		c.buildPlayCommand(unitAddress, group);
		send(c, of);
	}

	public final void sendStop(int group, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportStopCommand c = new CBusMediaTransportStopCommand(of);
		c.buildStopCommand(unitAddress, group);
		send(c, of);
	}

	/**
	 * Pause is built here rather than by a command class: command 1 with the operation as its one
	 * data byte, so the count is 2 (the group plus the operation).
	 */
	public final void pause(int group, int operation, CBusUnitInfo of) throws MethodException {
		sendMessage(1, group, HexUtil.toHexByte(operation), of);
	}

	public final void setCategory(int group, int category, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportSetCategoryCommand c = new CBusMediaTransportSetCategoryCommand(of);
		c.buildSetCategoryCommand(unitAddress, group, category);
		send(c, of);
	}

	public final void setSelection(int group, int selection, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportSetSelectionCommand c = new CBusMediaTransportSetSelectionCommand(of);
		c.buildSetSelectionCommand(unitAddress, group, selection);
		send(c, of);
	}

	public final void setTrack(int group, int track, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportSetTrackCommand c = new CBusMediaTransportSetTrackCommand(of);
		c.buildSetTrackCommand(unitAddress, group, track);
		send(c, of);
	}

	public final void sendShuffle(int group, int operation, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportShuffleCommand c = new CBusMediaTransportShuffleCommand(of);
		c.buildShuffleCommand(unitAddress, group, operation);
		send(c, of);
	}

	public final void repeat(int group, int operation, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportRepeatCommand c = new CBusMediaTransportRepeatCommand(of);
		c.buildRepeatCommand(unitAddress, group, operation);
		send(c, of);
	}

	/**
	 * Next category, next selection, next track and forward use the same one-byte-operation form
	 * as pause, with commands 7, 8, 9 and 10.
	 */
	public final void nextCategory(int group, int operation, CBusUnitInfo of) throws MethodException {
		sendMessage(7, group, HexUtil.toHexByte(operation), of);
	}

	public final void nextSelection(int group, int operation, CBusUnitInfo of) throws MethodException {
		sendMessage(8, group, HexUtil.toHexByte(operation), of);
	}

	public final void nextTrack(int group, int operation, CBusUnitInfo of) throws MethodException {
		sendMessage(9, group, HexUtil.toHexByte(operation), of);
	}

	public final void forward(int group, int operation, CBusUnitInfo of) throws MethodException {
		sendMessage(10, group, HexUtil.toHexByte(operation), of);
	}

	public final void rewind(int group, int operation, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportRewindCommand c = new CBusMediaTransportRewindCommand(of);
		c.buildRewindCommand(unitAddress, group, operation);
		send(c, of);
	}

	public final void sendSourcePower(int group, int operation, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportSourcePowerCommand c = new CBusMediaTransportSourcePowerCommand(of);
		c.buildSourcePowerCommand(unitAddress, group, operation);
		send(c, of);
	}

	public final void sendTotalTracks(int group, int tracks, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportTotalTracksCommand c = new CBusMediaTransportTotalTracksCommand(of);
		c.buildTotalTracksCommand(unitAddress, group, tracks);
		send(c, of);
	}

	public final void sendStatusRequest(int group, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportStatusRequestCommand c = new CBusMediaTransportStatusRequestCommand(of);
		c.buildStatusRequestCommand(unitAddress, group);
		send(c, of);
	}

	/** The name id, packet count and packet index share one byte; the text follows as UTF-8. */
	public final void sendTrackName(int group, int nameId, int total, int index, String text, CBusUnitInfo of) throws MethodException {
		// The text is converted to hex before the command class sees it, so the builder receives
		// hex digits, not characters, while the three ids go in as separate numbers.
		CBusMediaTransportTrackNameCommand c = new CBusMediaTransportTrackNameCommand(of);
		c.buildTrackNameCommand(unitAddress, group, nameId, total, index, toHexUtf8(text));
		send(c, of);
	}

	public final void setSelectionName(int group, int nameId, int total, int index, String text, CBusUnitInfo of) throws MethodException {
		CBusMediaTransportSelectionNameCommand c = new CBusMediaTransportSelectionNameCommand(of);
		c.buildSelectionNameCommand(unitAddress, group, nameId, total, index, toHexUtf8(text));
		send(c, of);
	}

	public final void categoryName(int group, int nameId, int total, int index, String text, CBusUnitInfo of) throws MethodException {
		String hex = toHexUtf8(text);
		// Packs the three ids into one byte: name id in bits 4 to 6, packet count in bits 2 and 3,
		// packet index in bits 0 and 1, with any higher bits of each masked off. With nameId 2,
		// total 1 and index 3 the byte is 32 + 4 + 3 = 39, hex 27. matchResponse splits it back as
		// 39 >> 4 = 2, (39 >> 2) & 3 = 1 and 39 & 3 = 3.
		String data = HexUtil.toHexByte(((nameId & 0x07) << 4) + ((total & 0x03) << 2) + (index & 0x03)) + hex;
		sendExtended(2, group, data, of);
	}

	/**
	 * Enumerate and enumeration size share extended command 3 and differ only in length. Two data
	 * bytes here give a count of 3, and three data bytes below give 4, which is how matchResponse
	 * tells them apart.
	 */
	public final void enumerate(int group, int type, int start, CBusUnitInfo of) throws MethodException {
		sendExtended(3, group, HexUtil.toHexByte(type) + HexUtil.toHexByte(start), of);
	}

	public final void enumerationSize(int group, int type, int start, int count, CBusUnitInfo of) throws MethodException {
		sendExtended(3, group, HexUtil.toHexByte(type) + HexUtil.toHexByte(start) + HexUtil.toHexByte(count), of);
	}

	private void sendMessage(int command, int group, String data, CBusUnitInfo of) throws MethodException {
		// The count is the group byte plus the data bytes, at two hex digits per byte; data "05"
		// gives 1 + 1 = 2.
		int header = HexUtil.buildCode(false, command, 1 + data.length() / 2);
		send(new MediaTransportMessage(of, unitAddress, HexUtil.toHexByte(header) + HexUtil.toHexByte(group) + data), of);
	}

	/**
	 * Same layout as sendMessage, but with the extended flag set when the command byte is built.
	 */
	private void sendExtended(int command, int group, String data, CBusUnitInfo of) throws MethodException {
		int header = HexUtil.buildCode(true, command, 1 + data.length() / 2);
		send(new MediaTransportMessage(of, unitAddress, HexUtil.toHexByte(header) + HexUtil.toHexByte(group) + data), of);
	}

	/**
	 * Binds the command to the caller's context and this application's network before running it;
	 * a CBusCommandException is logged and rethrown as a MethodException with the same message.
	 */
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
	Parse a response comprising one or more media transport SAL packets.
	*/
	@Override
	public final boolean matchResponse(String sal, int sourceUnit, CBusUnitInfo[] units) {
		CommandSessionCursor us = new CommandSessionCursor(units);
		// rest loses one message per pass, and each pass parses from its start.
		String rest = sal;
		// Fewer than four characters left is only the checksum.
		while (rest.length() >= 4) {
			ApplicationAddress command = new ApplicationAddress();
			// A message that does not parse, or has no group byte, rejects the whole response,
			// even though earlier messages in it have already been logged as events.
			if (!command.parse(rest) || command.getCount() < 1) {
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}
			rest = command.getRemainder();
			String name;
			// Byte 0 after the command byte is the media link group, and it always leads the
			// parameters.
			String param = Integer.toString(command.intByteAt(0));
			int first = 1;
			// Short commands need no length check: every group has a name, and every byte after
			// the group becomes a parameter.
			if (!command.isExtended()) {
				name = SHORT_NAMES[command.getGroup()];
			}
			else if (command.getGroup() < 3 && command.getCount() >= 2) {
				name = NAME_COMMANDS[command.getGroup()];
				// The second byte packs name id, packet count and packet index, unpacked as in
				// categoryName; each byte from index 2 on is taken as one character.
				int ids = command.intByteAt(1);
				param += " " + (ids >> 4) + " " + ((ids >> 2) & 0x03) + " " + (ids & 0x03);
				String text = "";
				for (int i = 2; i < command.getCount(); i++) {
					text += (char) command.intByteAt(i);
				}
				param += " \"" + text + "\"";
				// Setting first to the count stops the loop below from appending the text bytes
				// again as numbers.
				first = command.getCount();
			}
			else if (command.getGroup() == 3 && command.getCount() == 3) {
				name = "enumerate";
			}
			else if (command.getGroup() == 3 && command.getCount() == 4) {
				name = "enumeration_size";
			}
			else {
				SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
				return false;
			}
			// The remaining bytes are appended in decimal; an enumerate message with group 4, type
			// 1 and start 0 gives the parameters "4 1 0".
			for (int i = first; i < command.getCount(); i++) {
				param += " " + command.intByteAt(i);
			}
			logDebug(name + " " + param + " sourceUnit=" + Integer.toString(sourceUnit) + us.describe2());
			// Each message takes the next unit from the cursor, so the units array is used up in
			// message order.
			EventLog.logEvent(true, getShortName(), name, signature, param, sourceUnit, us.next());
		}
		return true;
	}

	/** A media transport message: "\05", the application, "00", then the payload. */
	static final class MediaTransportMessage extends AddressedCommand {
		/**
		 * Frames a payload that already holds the command byte, group and data.
		 */
		MediaTransportMessage(CBusUnitInfo origin, int application, String payload) {
			super(origin);
			this.address = toHexByte(application);
			this.payload = payload;
			this.commandString = "\\05" + address + "00" + payload;
			retries = 0;
			// dataLength counts payload bytes at two hex digits each, so a six-digit payload gives
			// 3.
			dataLength = payload.length() / 2;
		}
	}
}
