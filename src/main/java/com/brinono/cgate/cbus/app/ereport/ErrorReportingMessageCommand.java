/*
 * Implements EREPORT MESSAGE at access level 3. It parses an application id, a message type, the
 * category, three flags, a severity, a unit address and two data bytes. It then passes them to
 * sendErrorReport on each resolved CBusErrorReportingApplication, which packs them into a
 * 12-hex-digit report and sends it. All parsing finishes before anything is sent, and any
 * ArgException aborts the command.
 */
package com.brinono.cgate.cbus.app.ereport;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class ErrorReportingMessageCommand extends Command {
	 public ErrorReportingMessageCommand() {
		accessChecker = new AccessLevel(3);
		name = "Send an error reporting event";
		setHelp(new String[] { 
				"syntax: EREPORT MESSAGE <app-id> <type-id> <category-id>",
				"                     <most-recent> <acknowledged> <most-severe>",
				"                     <severity> <unit-id> [<data-byte-1> [<data-byte-2>]]",
				"Send an error reporting event to an Error Monitoring device.",
				"  <app-id> must resolve to a valid Error Reporting application address.",
				"  <type-id> is the type of the message as a known constant",
				"         [RECENT,ERROR_REPORT,ACK,CLEAR] or a byte value [0..255]",
				"  <category-id> is a category number [0..1023]",
				"  <most-recent> is true if the error is the most recent [y,n,1,0]",
				"  <acknowledged> is true when the error has been acknowledged [y,n,1,0]",
				"  <most-severe> is true if the error is the most severe to date [y,n,1,0]",
				"  <severity> is a severity level [0..7]",
				"  <unit-id> is the unit address of the Error Monitoring device",
				"  <data-byte-1> (optional) byte containing category specific meaning",
				"  <data-byte-2> (optional) byte containing category specific meaning",
				"                (use 0xHH or $HH for hex values or 0b for binary values)"});
	 	}

	@Override
	protected final boolean execute(AccessContext ctx,
			StringTokenizer args, Response resp) {
		EntityList entities;
		int messageType, applicationGroup, eventClass;
		boolean mostRecent, acknowledged, mostSevere;
		int unitAddress, db1, db2;
		String party;
        try {
        	 party = nextArgument(args);
        	 entities = resolveObjects(party, resp,	"<application>",	ctx);
        	 // decodeUtf8Hex maps RECENT to 5, SEVERE and ERROR_REPORT to 21, ACK to 37 and CLEAR
        	 // to 53, and otherwise parses a decimal number. An unparsable token becomes -1, which
        	 // then fails the 0..255 check, so the range check also rejects unknown names.
        	 messageType = requireIntegerInRange(
        			 String.valueOf(CBusErrorReportingApplication.decodeUtf8Hex(nextArgument(args))), resp, "<type-id>", 0, 255);
        	 // The 10-bit category is split during sending. Its top eight bits form the second
        	 // report byte, and its low two bits become bits 7-6 of the third byte. For category 5
        	 // with most-recent and most-severe set and severity 3, the bytes are 01 and 6B
        	 // (0x40+0x20+0x08+3).
        	 applicationGroup = requireIntegerInRange(nextArgument(args), resp, "<category-id>", 0, 1023);
			mostRecent = requireBoolean(nextArgument(args), resp, "<most-recent>");
			acknowledged = requireBoolean(nextArgument(args), resp, "<acknowledged>");
			mostSevere = requireBoolean(nextArgument(args), resp, "<most-severe>");
			eventClass = requireIntegerInRange(nextArgument(args), resp,"<severity-id>", 0, 7);
			unitAddress = requireIntegerInRange(nextArgument(args), resp,"<unit-id>", 0, 255);
			// The data bytes go through checkIntegerRange rather than requireIntegerInRange, which
			// matches their optional role in the help text.
			db1 = checkIntegerRange(nextArgument(args), resp,"<data-byte-1>", 0x00, 0xFF, false);
			db2 = checkIntegerRange(nextArgument(args), resp,"<data-byte-2>", 0x00, 0xFF, false);
			checkNoExtraTokens(args, resp);
		} catch (ArgException e) {
			return false;
		}


		// Only CBusErrorReportingApplication objects can send. Any other resolved object gets 402.
		for (Enumeration eE = entities.events.elements(); eE.hasMoreElements();) {
			ManagedObject cur = (ManagedObject) eE.nextElement();
			if (cur instanceof CBusErrorReportingApplication) {
				CBusErrorReportingApplication tapCur = (CBusErrorReportingApplication) cur;
				try {
					// resp.createResultInfo() is passed as the unit info that sendErrorReport
					// binds the send command to.
					tapCur.sendErrorReport(messageType, applicationGroup, mostRecent, acknowledged, mostSevere, eventClass, unitAddress, db1, db2, resp.createResultInfo());
					sendOk(resp);
				} catch (MethodParameterException mpe) {
					// Parameter errors, including a built report that is not 12 characters, reply
					// 405. Send failures surface as MethodException and reply 408. Every reply
					// quotes the raw app-id argument, not an object name.
					resp.setPendingReply(405, party + " (" + mpe.getMessage() + ")");
				} catch (MethodException me) {
					resp.setPendingReply(408, party + " (" + me.getMessage() + ")");
				} catch (NumberFormatException nfe) {
					resp.setPendingReply(405, party + " (" + nfe.getMessage() + ")");
				}
			} else {
				resp.setPendingReply(402, party);
			}
		}
		// Always returns false, and success is signalled only through sendOk.
		return false;
	}
}
