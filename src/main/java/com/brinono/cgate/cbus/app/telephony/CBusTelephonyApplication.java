/*
 * Turns hex-encoded telephony responses from the network into named events and sends the outgoing
 * telephony commands. matchResponse walks a response one command at a time: it takes the length
 * from the first byte and the event from the second, then calls a private helper to decode any
 * argument into a text parameter. Each decoded command is written to the debug log and to
 * EventLog. The public command methods check their argument, build a command object, bind it to
 * the unit's context and the network, configure it with this application's unit address, and send
 * it. The lifecycle overrides only set a numeric state.
 */
package com.brinono.cgate.cbus.app.telephony;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.CBusUnitInfo;
import unnamed.EntityList;
import unnamed.EventLog;
import unnamed.HexUtil;
import unnamed.CommandSessionCursor;

public class CBusTelephonyApplication extends CBusBaseApplication
{
	/**
	 * These direction words appear as decoded parameter text and are also the only values
	 * recallLastNumber accepts.
	 */
	private static String DIRECTION_OUT = "out";
	private static String DIRECTION_IN = "in";

	/**
	 * decodeUtf8Hex maps reason codes 1, 2 and 3 to these words, in that order.
	 */
	private static String REASON_VOICE = "voice";
	private static String REASON_DATA = "data";
	private static String REASON_OTHER = "other";

	/**
	 * Indexed by dial-out failure code; slot 0 is null because hexToBytes asks parseHexInRange for
	 * 1 to length-1, that is 1 to 5.
	 */
	private static String[] failureReasons = {
		null,
		"no_dialtone",
		"no_answer",
		"no_ack_prompt",
		"unobtainable",
		"busy"
	};

	private int counter;

	public CBusTelephonyApplication(CBusBaseNetwork n,
		int addr, String nm, String tp)
	{
		super(n, addr, nm, tp);
		counter = 0;
	}

	/**
	 * No name resolves to an address inside this application; every call throws
	 * DoesNotExistException.
	 */
	@Override
	public final void resolveAddress(String name,
		EntityList out, boolean allowX, String err) throws DoesNotExistException {
		throw new DoesNotExistException();
	}

	private static boolean shouldSkip() {
		return false;
	}

	/**
	 * Starting does no work beyond setting the state, so it always reports success.
	 */
	@Override
	public final boolean start() {
		setState(3);
		return (true);
	}

	@Override
	public final void stop() {
		setState(4);
	}

	@Override
	public final void sync() {
		setState(2);
	}

	/**
	 * Each tick only logs the current state name.
	 */
	@Override
	public final void onTick() {
		SysEvent.log(3, 701,
			signature, "state=" + getStateName());
	}

	@Override
	public final int getPriority() {
		return 0;
	}

	@Override
	public final boolean matchResponse(String rsp,
		int src, CBusUnitInfo[] list)
	{

		// offset counts hex characters, so one byte is two characters.
		int offset = 0;
		int length = rsp.length();
		CommandSessionCursor pp = new CommandSessionCursor(list);

		// At least four characters (the length byte and the command byte) must remain. A shorter
		// tail is ignored, and an empty response returns true without logging anything.
		while (offset <= length-4) {
			int sal;
			try {
				sal = HexUtil.parseHexByte(rsp.substring(offset, offset+2));
			} catch (NumberFormatException x) {
				SysEvent.log(4, 824,
					signature, "bad SAL response: " + rsp);
				return (false);
			}
			// the first byte encodes how many further bytes belong to this command
			int rem = HexUtil.extractIndex(sal);
			// Characters in this command: two for the first byte plus two for each further byte.
			// For example, rem 3 gives all = 8.
			int all = 2 + (rem << 1);
			// If one command is malformed, the whole call returns false. Events already logged for
			// earlier commands in the same response stay logged.
			if (rem <= 0 || offset+all > length) {
				SysEvent.log(4, 824,
					signature, "unknown response: " + rsp);
				return (false);
			}
			int cmd;
			try {
				cmd = HexUtil.parseHexByte(rsp.substring(offset+2, offset+4));
				String name;
				String param = "";
				// sub holds the whole command, including its length and command bytes, so the
				// helpers read their arguments from index 4 or 6.
				String sub = rsp.substring(offset, offset+all);
				// Any unlisted command code rejects the rest of the response. The helpers throw
				// NumberFormatException for codes they do not know.
				switch(cmd) {
				case 2:
					name = "line_off_hook";
					param = decodeUtf8Hex(sub);
					break;
				case 1:
					name = "line_on_hook";
					break;
				case 6:
					name = "last_number";
					param = parseLastNumber(sub);
					break;
				case 5:
					name = "ringing";
					param = logError(sub);
					break;
				case 3:
					name = "dial_out_failure";
					param = hexToBytes(sub);
					break;
				case 4:
					name = "dial_in_failure";
					param = getDefaultId();
					break;
				case 7:
					name = "internet_connection_request_made";
					break;
				case 128:
					name = "isolate_secondary_outlet";
					param = parseIsolationMode(sub);
					break;
				case 129:
					name = "recall_last_number_request";
					param = parseRecallType(sub);
					break;
				case 130:
					name = "reject_incoming_call";
					break;
				case 131:
					name = "divert";
					param = parseDivertNumber(sub);
					break;
				case 132:
					name = "clear_diversion";
					break;
				default:
					SysEvent.log(4, 824,
						signature, "unknown SAL command: " + rsp);
					return (false);
				}
				// The parameter is preceded by a space only when it is non-empty, so events
				// without a parameter print no trailing space.
				String hdr = "";
				if (param.length() > 0) {
					hdr = ' ' + param;
				}
				logDebug(name + hdr + " sourceUnit=" + Integer.toString(src) + pp.describe2());
				EventLog.logEvent(true, getShortName(),
					name, signature, param, src, pp.next());
			} catch (NumberFormatException x) {
				SysEvent.log(4, 824,
					signature, "bad SAL response: " + rsp);
				return (false);
			} catch (Exception e) {
				SysEvent.log(4, 824,
					signature, "bad SAL response: " + rsp);
				return (false);
			}
			// Moves to the next command packed in the same response.
			offset += all;
		}

		return (true);
	}

	/**
	 * If the third byte is 0x10 or more, its high nibble is the reason and the direction is out;
	 * otherwise the byte is the reason and the direction is in. For example, 0x20 gives "out data"
	 * and 0x01 gives "in voice". Any reason other than 1 to 3 throws.
	 */
	private String decodeUtf8Hex(String sub) {
		String lowNibbleIsDirection = DIRECTION_IN;
		int reason = HexUtil.parseHexByte(sub.substring(4, 6));
		if (reason >= 0x10) {
			reason >>= 4;
			lowNibbleIsDirection = DIRECTION_OUT;
		}

		String clonedLowNibble = lowNibbleIsDirection;
		String reason2;
		switch(reason){
		case 0x01:
			reason2 = REASON_VOICE;
			break;
		case 0x02:
			reason2 = REASON_DATA;
			break;
		case 0x03:
			reason2 = REASON_OTHER;
			break;
		default:
			throw new NumberFormatException("Unknown reason code: "
					+ Integer.toString(reason));
		}
		String reason3 = "";
		if(sub.length() > 6)
			reason3 = hexToString(sub.substring(6, sub.length()));
		// Trailing text gets a leading space only if it is longer than one character. A single
		// character is appended directly, as in "in voice5".
		if (reason3.length() > 1) {
			reason3 = ' ' + reason3;
		}
		String lowNibbleIsDirection2 = clonedLowNibble+ ' ' + reason2+  reason3;
		return lowNibbleIsDirection2;
	}

	private static String hexToBytes(String sub) {
		int sal;
		sal = parseHexInRange(sub.substring(4, 6), 1, failureReasons.length-1);
		return(failureReasons[sal]);
	}

	/**
	 * A dial-in failure always reports no_answer, whatever bytes follow the command.
	 */
	private static String getDefaultId() {
		return("no_answer");
	}

	/**
	 * The text starts at index 6, so the third byte is skipped. With no further bytes the result
	 * is empty.
	 */
	private String logError(String sub) {
		String out = "";
		if(sub.length() > 6)
			out = hexToString(sub.substring(6, sub.length()));
		return out;
	}

	/**
	 * Code 1 means out and 2 means in, followed by any trailing text formatted as in
	 * decodeUtf8Hex.
	 */
	private String parseLastNumber(String sub) {
		String number = DIRECTION_OUT;
		int type = parseHexInRange(sub.substring(4, 6), 1, 2);
		if (type == 0x01) {
			number = DIRECTION_OUT;
		} else if (type == 0x02) {
			number = DIRECTION_IN;
		} else {
			throw new NumberFormatException("Unknown type of last number: "
					+ Integer.toString(type));
		}
		String number2 = "";
		if(sub.length() > 6)
			number2 = hexToString(sub.substring(6, sub.length()));
		if (number2.length() > 1) {
			number2 = ' ' + number2;
		}
		return number + number2;
	}

	/**
	 * 0 and 1 are the same codes that setIsolationMode sends for normal and isolate.
	 */
	private static String parseIsolationMode(String sub) {
		String mode = "";
		int opMode = parseHexInRange(sub.substring(4, 6), 0, 1);
		if (opMode == 0) {
			mode = "normal";
		} else if(opMode == 1) {
			mode = "isolate";
		} else {
			throw new NumberFormatException("Unknown isolation mode: "
					+ Integer.toString(opMode));
		}
		return mode;
	}

	/**
	 * 1 and 2 are the same codes that recallLastNumber sends for out and in.
	 */
	private static String parseRecallType(String sub) {
		String type = DIRECTION_OUT;
		int recallType = parseHexInRange(sub.substring(4, 6), 1, 2);
		if (recallType == 0x01) {
			type = DIRECTION_OUT;
		} else if (recallType == 0x02) {
			type = DIRECTION_IN;
		} else {
			throw new NumberFormatException("Unknown type of last number request: "
					+ Integer.toString(recallType));
		}
		return type;
	}

	/**
	 * Unlike the other helpers, the number text begins right after the command byte, at index 4.
	 */
	private String parseDivertNumber(String sub) {
		String param = "";
		if(sub.length() > 4)
			param = hexToString(sub.substring(4, sub.length()));
		return param;
	}

	/**
	 * Each hex pair becomes one character with code 0 to 255, and an odd final character is
	 * dropped. For example, "3132" gives "12". Non-hex input throws NumberFormatException, which
	 * matchResponse catches.
	 */
	private static String hexToString(String hex) {
		String string = "";
		int length = hex.length() / 2;
		for (int i = 0; i < length; i++) {
			int e = Integer.parseInt(hex.substring(i*2, (i*2)+2), 16);
			string += (char) e;
		}
		return string;
	}

	/**
	 * Mode is matched ignoring case: normal is 0 and isolate is 1. Null or any other value throws
	 * MethodParameterException before anything is sent.
	 */
	public final void setIsolationMode(String mode, CBusUnitInfo of) throws MethodException {
		if (mode == null) {
			throw new MethodParameterException("Bad mode");
		}

		int opMode;
		if (mode.equalsIgnoreCase("normal")) {
			opMode = 0;
		} else {
			if (!mode.equalsIgnoreCase("isolate")) {
				throw new MethodParameterException("Bad mode");
			}
			opMode = 1;
		}

		// The command must be bound before it is configured and sent. Every send method here
		// follows the same order.
		CBusTelephonyIsolateCommand command = new CBusTelephonyIsolateCommand(of);
		command.bind(getContext(of), network);
		command.configure(unitAddress, opMode);

		try {
			command.send();
		} catch (CBusCommandException e) {
			// A send failure is logged and then rethrown as a MethodException with the same
			// message, so callers can map it to their own error reply.
			e.log();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	 * The type is matched ignoring case: out is 1 and in is 2.
	 */
	public final void recallLastNumber(String type, CBusUnitInfo of) throws MethodException {
		if (type == null) {
			throw new MethodParameterException("Bad type");
		}

		int recallType;
		if (type.equalsIgnoreCase(DIRECTION_OUT)) {
			recallType = 1;
		} else {
			if (!type.equalsIgnoreCase(DIRECTION_IN)) {
				throw new MethodParameterException("Bad type");
			}
			recallType = 2;
		}

		CBusTelephonyRecallLastRequestCommand command = new CBusTelephonyRecallLastRequestCommand(of);
		command.bind(getContext(of), network);
		command.configure(unitAddress, recallType);

		try {
			command.send();
		} catch (CBusCommandException e) {
			e.log();
			throw new MethodException(e.getMessage());
		}
	}

	public final void rejectIncomingCall(CBusUnitInfo of) throws MethodException {
		CBusTelephonyRejectIncomingCallCommand command = new CBusTelephonyRejectIncomingCallCommand(of);
		command.bind(getContext(of), network);
		command.prepare(unitAddress);

		try {
			command.send();
		} catch (CBusCommandException e) {
			e.log();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	 * The number must be 1 to 16 characters long. The divert command also caps its encoded length
	 * at 16.
	 */
	public final void divert(String number, CBusUnitInfo of) throws MethodException {
		if (number == null || number.length() <= 0 || number.length() > 16) {
			throw new MethodParameterException("Bad number");
		}

		CBusTelephonyDivertCommand command = new CBusTelephonyDivertCommand(of);
		command.bind(getContext(of), network);
		command.prepare(unitAddress, number);

		try {
			command.send();
		} catch (CBusCommandException e) {
			e.log();
			throw new MethodException(e.getMessage());
		}
	}

	public final void clearDiversion(CBusUnitInfo of) throws MethodException {
		CBusTelephonyClearDiversionCommand command = new CBusTelephonyClearDiversionCommand(of);
		command.bind(getContext(of), network);
		command.prepare(unitAddress);

		try {
			command.send();
		} catch (CBusCommandException e) {
			e.log();
			throw new MethodException(e.getMessage());
		}
	}
}
