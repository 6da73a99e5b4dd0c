package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.ConfigUtil;
import unnamed.EventLog;
import unnamed.HexUtil;

/**
 * Clock and timekeeping application. Sends time, date and request-refresh messages, and records
 * the time and date seen on the bus. In master mode (the "master" setting) it broadcasts the
 * gateway's time and date every "update-interval" minutes and answers refresh requests.
 * Message layout: a command byte whose low 3 bits count the bytes that follow, then a variable
 * byte; 0D 01 hh mm ss ds is the time, 0E 02 yyyy mm dd dow the date, 11 03 a refresh request.
 */
public class CBusClockApplication extends CBusBaseApplication
{
	/** The last time seen on the bus, "hh:mm:ss", empty until one is seen. */
	private String time = "";

	/** The last date seen on the bus, "yyyy-mm-dd", empty until one is seen. */
	private String date = "";

	/** Runs the master-mode broadcasts; null when not broadcasting. */
	private Timer broadcastTimer;

	public CBusClockApplication(CBusBaseNetwork nw,
			int address, String type, String handler) {
		super(nw, address, type, handler);
	}

	/** Operate as clock master if this setting is yes (default is no) */
	final boolean isMasterEnabled() {
		// Any value other than "yes", in any case, leaves master mode off.
		return translate("master", "no").equalsIgnoreCase("yes");
	}

	public static boolean isSaveStateConfigured() {
		// Reads the global "clock.master" setting, not this application's "master" setting.
		if (ConfigUtil.getConfigValue("clock.master", "no").equalsIgnoreCase("yes")) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean start() {
		setState(3);
		// The setting is read only here, so a change takes effect at the next start.
		if (isMasterEnabled()) {
			startBroadcasts();
		}
		return true;
	}

	@Override
	public final void stop() {
		setState(4);
		// Only stop cancels the broadcasts; pause leaves them running.
		stopBroadcasts();
	}

	@Override
	public final void pause() {
		setState(2);
	}

	@Override
	public final void onTick() {
		SysEvent.log(3, 701, signature, "state=" + getStateName() + " time=" + time + " date=" + date);
	}

	/**
	 * Sends the time. A null time means the gateway's current time; a ds-flag of 0xFF means the
	 * daylight-saving state of the gateway's time zone. Returns the time sent, "hh:mm:ss".
	 */
	public final String setTime(String newTime, int dsFlag, CBusUnitInfo of) throws MethodException {
		int hours;
		int minutes;
		// A time given as "hh:mm" sends zero seconds.
		int seconds = 0;
		if (newTime == null) {
			LocalTime now = LocalTime.now();
			hours = now.getHour();
			minutes = now.getMinute();
			seconds = now.getSecond();
		}
		else {
			// "hh:mm" or "hh:mm:ss"; a part that is not a number throws NumberFormatException
			StringTokenizer t = new StringTokenizer(newTime, ":");
			// StringTokenizer skips empty parts, so "12::30" parses as 12:30.
			if (t.countTokens() < 2 || t.countTokens() > 3) {
				throw new MethodParameterException("Bad time: " + newTime);
			}
			hours = Integer.parseInt(t.nextToken());
			minutes = Integer.parseInt(t.nextToken());
			if (t.hasMoreTokens()) {
				seconds = Integer.parseInt(t.nextToken());
			}
			if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
				throw new MethodParameterException("Bad time: " + newTime);
			}
		}
		// 0xFF cannot be sent as a literal flag, so the explicit flags are 0 to 254.
		if (dsFlag == 0xFF) {
			dsFlag = daylightFlag();
		}
		else if (dsFlag < 0 || dsFlag > 0xFF) {
			throw new MethodParameterException("Bad ds-flag: " + dsFlag);
		}
		// 13:05:09 with flag 1 sends the bytes 0D 01 0D 05 09 01.
		sendMessage("0D01" + HexUtil.toHexByte(hours) + HexUtil.toHexByte(minutes)
				+ HexUtil.toHexByte(seconds) + HexUtil.toHexByte(dsFlag), of);
		// With a null time, this is the gateway time that was actually sent.
		return formatTime(hours, minutes, seconds);
	}

	/** Sends the gateway's current date; the day of the week counts from Monday = 0. */
	private void sendDate(CBusUnitInfo of) throws MethodException {
		LocalDate today = LocalDate.now();
		// The year goes out high byte first. getDayOfWeek gives Monday 1 to Sunday 7, so one is
		// subtracted.
		sendMessage("0E02" + HexUtil.toHexByte(today.getYear() >> 8) + HexUtil.toHexByte(today.getYear() & 0xFF)
				+ HexUtil.toHexByte(today.getMonthValue()) + HexUtil.toHexByte(today.getDayOfMonth())
				+ HexUtil.toHexByte(today.getDayOfWeek().getValue() - 1), of);
	}

	/** Asks the clock master to send the time and date. */
	public final void requestRefresh(CBusUnitInfo of) throws MethodException {
		sendMessage("1103", of);
	}

	private void sendMessage(String payload, CBusUnitInfo of) throws MethodException {
		ClockMessage c = new ClockMessage(of, unitAddress, payload);
		c.bind(getContext(of), network);
		try {
			c.execute();
		} catch (CBusCommandException e) {
			e.log();
			throw new MethodException(e.getMessage());
		}
	}

	private static int daylightFlag() {
		// The result reflects the default time zone at the moment of sending.
		return TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0;
	}

	private static String formatTime(int hours, int minutes, int seconds) {
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/** Sends the time and the date now; failures are logged. */
	private void broadcastTimeAndDate() {
		try {
			// Broadcasts carry no originating unit.
			setTime(null, 0xFF, null);
			sendDate(null);
		} catch (MethodException e) {
			// A failed broadcast is only logged, and the timer keeps its schedule.
			logWarning("clock broadcast failed: " + e.getMessage());
		}
	}

	private synchronized void startBroadcasts() {
		if (broadcastTimer != null) {
			return;
		}
		int minutes;
		// A non-numeric interval falls back to 30 minutes, and anything below 1 becomes 1. 30
		// minutes is a period of 1,800,000 ms.
		try {
			minutes = Integer.parseInt(translate("update-interval", "30"));
		} catch (NumberFormatException e) {
			minutes = 30;
		}
		if (minutes < 1) {
			minutes = 1;
		}
		// A daemon timer does not keep the JVM running.
		broadcastTimer = new Timer("clock broadcast", true);
		// A delay of 0 broadcasts at once. Later runs are fixed-delay, so a slow broadcast pushes
		// the next one back.
		broadcastTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				broadcastTimeAndDate();
			}
		}, 0, minutes * 60000L);
		logDebug("clock master, update interval " + minutes + " minutes");
	}

	private synchronized void stopBroadcasts() {
		if (broadcastTimer != null) {
			broadcastTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so it is dropped and start makes a new
			// one.
			broadcastTimer = null;
		}
	}

	/** Answers a refresh request off the receiving thread. */
	private synchronized void scheduleRefreshAnswer() {
		// Only a running master has a timer, so other gateways ignore refresh requests. Holding
		// the lock keeps stopBroadcasts from cancelling the timer between this check and the
		// schedule call.
		if (broadcastTimer != null) {
			broadcastTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					broadcastTimeAndDate();
				}
			}, 0);
		}
	}

	/**
	Parse a response comprising one or more clock SAL packets.
	*/
	@Override
	public final boolean matchResponse(String sal, int sourceUnit, CBusUnitInfo[] units) {
		int pos = 0;
		int len = sal.length();
		CommandSessionCursor us = new CommandSessionCursor(units);

		// Every packet needs a command byte and a variable byte; a trailing checksum is left over.
		while (pos <= len - 4) {
			int command;
			int variable;
			try {
				command = HexUtil.parseHexByte(sal.substring(pos, pos + 2));
				variable = HexUtil.parseHexByte(sal.substring(pos + 2, pos + 4));
			} catch (NumberFormatException ex) {
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}
			// The low three bits count the bytes after the command byte, the variable byte
			// included. 0x0D gives 5 bytes, so end is pos + 12 and data holds hh mm ss ds.
			int end = pos + 2 + ((command & 0x07) << 1);
			// A packet cut short by the end of the string rejects the whole response.
			if (end > len) {
				SysEvent.log(4, 824, signature, "unknown response: " + sal);
				return false;
			}
			String data = sal.substring(pos + 4, end);
			String name;
			String param;
			try {
				// The mask accepts command bytes 0x08 to 0x0F, and the length checks keep the
				// substrings inside data.
				if ((command & 0xF8) == 0x08 && variable == 0x01 && data.length() >= 8) {
					time = formatTime(HexUtil.parseHexByte(data.substring(0, 2)),
							HexUtil.parseHexByte(data.substring(2, 4)), HexUtil.parseHexByte(data.substring(4, 6)));
					name = "time";
					param = time + " " + HexUtil.parseHexByte(data.substring(6, 8));
				}
				else if ((command & 0xF8) == 0x08 && variable == 0x02 && data.length() >= 10) {
					// The year is two bytes, read as four hex characters.
					date = String.format("%04d-%02d-%02d", Integer.parseInt(data.substring(0, 4), 16),
							HexUtil.parseHexByte(data.substring(4, 6)), HexUtil.parseHexByte(data.substring(6, 8)));
					name = "date";
					param = date + " " + HexUtil.parseHexByte(data.substring(8, 10));
				}
				else if ((command & 0xF8) == 0x10 && variable == 0x03) {
					name = "request_refresh";
					param = "";
					// The answer runs later on the broadcast timer, not on this thread.
					scheduleRefreshAnswer();
				}
				else {
					// Earlier packets of the same response have already been logged.
					SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
					return false;
				}
			} catch (NumberFormatException ex) {
				SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
				return false;
			}
			logDebug(name + " " + param + " sourceUnit=" + Integer.toString(sourceUnit));
			EventLog.logEvent(true, getShortName(), name, signature, param, sourceUnit, us.next());
			pos = end;
		}
		return true;
	}

	/** A clock message: "\05", the application, "00", then the payload. */
	static final class ClockMessage extends AddressedCommand {
		ClockMessage(CBusUnitInfo origin, int application, String payload) {
			super(origin);
			this.address = toHexByte(application);
			this.payload = payload;
			this.commandString = "\\05" + address + "00" + payload;
			retries = 0;
			dataLength = payload.length() / 2;
		}
	}
}
