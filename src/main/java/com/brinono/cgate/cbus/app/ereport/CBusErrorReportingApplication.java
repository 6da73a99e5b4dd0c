package com.brinono.cgate.cbus.app.ereport;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.EventLog;
import unnamed.HexUtil;
import unnamed.IntParser;

/**
 * C-Bus Error Reporting application. It decodes received reports into event log entries and
 * encodes outgoing reports as 12 hex characters.
 */
public class CBusErrorReportingApplication extends CBusBaseApplication {

	public CBusErrorReportingApplication(CBusBaseNetwork aNetwork, int address, String id, String label) {
		super(aNetwork, address, id, label);
	}
	@Override
	public final int getState() { return network.getState(); }

	/**
	 * Decodes every 12-hex-character record in out, which is 6 bytes each. Trailing characters
	 * that do not fill a whole record are ignored. An empty string logs nothing and returns true.
	 */
	@Override
	public final boolean matchResponse(
			String out, int unitAddress, CBusUnitInfo[] recepientList) {

		int remainingResponseLength = out.length();
		
		final CommandSessionCursor bAddress =
			new CommandSessionCursor(recepientList);

		
		for ( int i = 0 ; i <= remainingResponseLength -12 ; i+=12 ) {
			/**
			 * <Type>   is byte 1 of the event method message code
			 * <CatODD> is byte 1 of the category bit mask
			 * <CatEVOH> is byte 2 of the category bit mask
			 * (M)	Most Recent Error 
			 * (A)	Error is acknowledged.
			 * (S)	Most severe error to date 
			 * (Severity) Three bits representing the severity for this report and same error type.
			 * <UnitAddress> is the unit (address) that generated the end message
			 * <DB1> is the first byte of data specific to the error Category.
			 * <DB2> is the second byte of data specific to the error Category.
			 * 
			 Type <CatODD><CatEVOHMSSS> <UnitAddress> <DB1> <DB2>
			 */
			
			String resultString = out.substring(i, i+12);
			
			// The parse step either assigns all of these or returns.
			int type, CatODD, CatEVOHSSS, category, severity, UnitAddress, DB1, DB2;
			boolean mostRecentError, errorAcknowledged, mostSevereError;
			
			try {
				
				type = HexUtil.parseHexByte(resultString.substring(0, 2));
				CatODD = HexUtil.parseHexByte(resultString.substring(2, 4));
				CatEVOHSSS = HexUtil.parseHexByte(resultString.substring(4, 6));
				// Category is 10 bits: the whole of byte 2 as the high bits, plus the top two bits
				// of byte 3. For example, 05 and C3 give (5<<2)+3 = 23, with severity 3.
				category = (CatODD << 2) + ((CatEVOHSSS >> 6) & 0x3);
				severity = CatEVOHSSS&0x7;
				mostRecentError   =     (CatEVOHSSS&0x20)==0x20;
				errorAcknowledged =     (CatEVOHSSS&0x10)==0x10;
				mostSevereError   =     (CatEVOHSSS&0x08)==0x08;
			
				UnitAddress = HexUtil.parseHexByte(resultString.substring(6, 8));
				DB1         = HexUtil.parseHexByte(resultString.substring(8, 10));
				DB2         = HexUtil.parseHexByte(resultString.substring(10, 12));
			} catch (NumberFormatException ioe){
				// Any non-hex record rejects the whole response. Records already posted stay
				// posted.
				SysEvent.log (4, 824,
						signature, "bad SAL response: "+out);
				return false;
			}
				
			String bName = bAddress.describe2();
			
			CBusUnitInfo bInfo = bAddress.next();
			
			String parameterLine = new StringBuilder()
			.append(eventTypeName(type)).append(" ")
			.append(Integer.toString(category)).append(" ")
			.append(toYesNo(mostRecentError)).append(" ")
			.append(toYesNo(errorAcknowledged)).append(" ")
			.append(toYesNo(mostSevereError)).append(" ")
			.append(Integer.toString(severity)).append(" ")
			.append(Integer.toString(UnitAddress)).append(" ")
			.append(Integer.toString(DB1)).append(" ")
			.append(Integer.toString(DB2)).toString();
			
			// One event is posted per record. The unitAddress argument is used here, not the
			// address decoded from the record.
			EventLog.logEvent(true, getShortName(),	"message",	signature, parameterLine, unitAddress, bInfo);
			
			logDebug (getShortName()+" message "+parameterLine+" "+bName); 
		}
		return true;
	}
	
	private static String toYesNo (boolean t) {
		return (t ? "y" : "n");
	}
	
	/**
	 * Encodes a 6-byte report as 12 hex characters and sends it to bInfo. Inputs are masked to
	 * their fields. For example, category 23 gives byte 2 "05" and 0xC0 in byte 3.
	 */
	public final void sendErrorReport ( 
			int eventType, 
			int applicationGroup, 
			boolean mostRecent, 
			boolean acknowledged, 
			boolean mostSevere, 
			int eventClass,
			int unitAddress, 
			int db1, 
			int db2, 
			CBusUnitInfo bInfo ) throws MethodException {
		String builder = 
			HexUtil.toHexByte(eventType);
		try {
			builder +=
				HexUtil.toHexByte((applicationGroup>>2)&0x0FF);
			/**
			 * (M)	Most Recent Error 
			 * (A)	Error is acknowledged.
			 * (S)	Most severe error to date 
			 * (Severity) Three bits representing the severity for this report and same error type.
			 **/
			int serverityByte = ((applicationGroup&0x0003)<<6)&0xC0;
			if (mostRecent) {
				serverityByte += 0x20;
			}
			if (acknowledged) {
				serverityByte += 0x10;
			}
			if (mostSevere) {
				serverityByte += 0x08;
			}
			serverityByte += (eventClass & 0x07);
			builder+=HexUtil.toHexByte(serverityByte);
			
			builder+=HexUtil.toHexByte((unitAddress)&0x0FF);
			builder+=HexUtil.toHexByte((db1)&0x0FF);
			builder+=HexUtil.toHexByte((db2)&0x0FF);
		} catch (Exception ex) {
			throw new MethodParameterException(ex.getMessage());
		}
		// The 12-character check catches any toHex output that is not exactly two characters.
		if (
				(builder.length() != 12)
				){
			throw new MethodParameterException("Command is not of correct length");
		}


		CBusErrorReportingSendCommand mCommand =
			new CBusErrorReportingSendCommand(bInfo);

		// The second call overwrites the state set by this first call, so only the error reporting
		// address and payload are sent.
		mCommand.bind(getContext(bInfo), getNetwork());
		mCommand.setTypeAndData(this.unitAddress, builder);

		try {
			mCommand.send ();

		} catch (CBusCommandException sce) {
			sce.log();
			throw new MethodException(sce.getMessage());
		}		
	}
	
	/**
	 * Unknown type codes fall back to their decimal text.
	 */
	private static String eventTypeName ( int t ) {
		String s = Integer.toString(t);
		switch ( t ) {
		case 5:
				s = "RECENT";
			break;
		case 21:
				s = "ERROR_REPORT";
			break;
		case 37:
				s = "ACK";
			break;
		case 53:
				s = "CLEAR";
			break;
		}
		return s;
		
	}

	/**
	 * Maps a type name or a decimal number to a type code, and returns -1 when neither matches.
	 * SEVERE and ERROR_REPORT both give 21, which decodes back as ERROR_REPORT.
	 */
	static int decodeUtf8Hex ( String h ) {

		int l = -1;

		if (  h.equalsIgnoreCase("RECENT")  ) {
			l = 5;
		} else if (  h.equalsIgnoreCase("SEVERE")  ) {
			l = 21;
		}  else if (  h.equalsIgnoreCase("ERROR_REPORT")  ) {
			l = 21;
		}  else if (  h.equalsIgnoreCase("ACK")  ) {
			l = 37;
		}  else if (  h.equalsIgnoreCase("CLEAR")  ) {
			l = 53;
		} else 
			try {
				l = IntParser.parseNumber(h, 10, -1);
			} catch (NumberFormatException nfe) { 
				l = -1;
			}
		return l;
	}
}
