package com.brinono.cgate.cbus.app.shortmessage;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.ArgumentBuilder;
import unnamed.ApplicationAddress;
import unnamed.CommandSessionCursor;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;

/**
 * CBus short message application. This object provides C-Bus
 * Short Message functions.
 */
public class CBusShortMessageApplication extends CBusBaseApplication
{
	/**
	 * Constructor.
	 * 
	 * @param network
	 *            The network to attach to.
	 * @param application
	 *            The application number.
	 * @param publicURL
	 *            Public URL.
	 * @param privateURL
	 *            Private URL.
	 */
	public CBusShortMessageApplication(CBusBaseNetwork network, int application, String publicURL, String privateURL)
	{
		// The application number and both URLs are passed through unchanged to the base
		// application.
		super(network, application, publicURL, privateURL);
	}

	/*
	 * Get connectivity state of the network this application is attached to
	 */
	@Override
	public final int getState()
	{
		// The state reported is always the attached network's state; this application keeps none
		// of its own.
		return network.getState();
	}

	/*
	 * Decode SAL commands received for this application and raise the matching events.
	 */
	@Override
	public final boolean matchResponse(String msg, int unit, CBusUnitInfo[] unitInfos)
	{
		// A message may hold several SAL commands back to back; each pass consumes one and
		// continues with the remainder.
		String salCommand = msg;
		CommandSessionCursor srcUnitEntityName = new CommandSessionCursor(unitInfos);

		// Fewer than four characters left cannot form another command, so any such trailing text
		// ends the loop.
		while (salCommand.length() >= 4)
		{
			ApplicationAddress applicationAddress = new ApplicationAddress();
			if (applicationAddress.parse(salCommand) == false)
			{
				// A command that fails to parse stops decoding of the whole message, including any
				// commands after it.
				SysEvent.log(4, 824, signature, "bad SAL command: " + salCommand);
				return false;
			}
			// Advance past this command before decoding its body so the loop always makes
			// progress, even when a later step throws.
			salCommand = applicationAddress.getRemainder();

			String event = null;
			ArgumentBuilder parameters = new ArgumentBuilder();

			try
			{
				if (applicationAddress.isExtended())
				{
					switch (applicationAddress.getGroup())
					{
						case 0x00:
							{
								event = "send";
								// The sequence byte is limited to 0x00-0x3f. For example, 0x1a
								// gives total 3 (bits 3-5) and sequence 2 (bits 0-2).
								int sequenceId = this.readBits(applicationAddress.getHexPrefix(), "Sequence ID", 0, 0x00, 0x3f);
								// bits 3-5 hold the total, bits 0-2 the sequence
								parameters.appendInt("total", (sequenceId & 0x38) >> 3);
								parameters.appendInt("sequence", sequenceId & 0x07);

								int serviceClass = this.readByteAt(applicationAddress.getHexPrefix(), "Service Class", 0x01);
								// Flag bits in the service class byte say which optional fields
								// follow. The low six bits are the info type.
								boolean numberPortion = ((serviceClass & 0x40) == 0x40);
								boolean symbol = ((serviceClass & 0x80) == 0x80);

								parameters.appendInt("info-type", serviceClass & 0x3f);

								// Optional fields start after the sequence and service class
								// bytes. Each present field moves the offset, so the text position
								// depends on which flags are set.
								int offset = 2;
								// A value of -1 is reported when the field is absent, matching the
								// "none" value accepted by sendShortMessage.
								int number = -1;
								if (numberPortion)
								{
									number = this.readWord(applicationAddress.getHexPrefix(), "Number Portion", offset);
									offset += 2;
								}
								parameters.appendInt("number", number);

								int symbolIdx = -1;
								if (symbol)
								{
									symbolIdx = this.readByteAt(applicationAddress.getHexPrefix(), "Symbol Index", offset);
									offset += 1;
								}
								parameters.appendInt("symbol", symbolIdx);

								// The text is read from the current offset and is limited to 14
								// bytes, the same limit the send command enforces.
								String text = this.readUtf8String(applicationAddress.getHexPrefix(), "Text", offset, 14);
								parameters.appendPair("text", "\"" + text + "\"");
							}
							break;

						default:
							SysEvent.log(4, 824, signature, "unknown SAL command: " + msg);
							return false;
					}
				}
				else
				{
					switch (applicationAddress.getGroup())
					{
						case 0x00:
							{
								event = "refresh";
								// A refresh body holds only the service class byte at offset 0.
								int serviceClass = this.readByteAt(applicationAddress.getHexPrefix(), "Service Class", 0x00);
								parameters.appendInt("info-type", serviceClass & 0x3f);
							}
							break;

						default:
							SysEvent.log(4, 824, signature, "unknown SAL command: " + msg);
							return false;
					}
				}

				String eventParams = parameters.getPairs();
				// A leading space is added only when there are parameters, so an empty list leaves
				// no trailing space in the log.
				if (eventParams.length() > 0)
				{
					eventParams = " " + eventParams;
				}
				logDebug(event + eventParams + " sourceUnit=" + Integer.toString(unit) + srcUnitEntityName.describe2());
				EventLog.logEvent(true, getShortName(), event, signature, parameters.getValues(), unit, srcUnitEntityName.next());
			}
			catch (NumberFormatException e)
			{
				SysEvent.log(4, 824, signature, "bad SAL response: " + msg);
				return false;
			}
			catch (SALParameterRangeException e)
			{
				// A range error is logged but does not end decoding. The loop goes on with the
				// remaining commands and can still return true.
				SysEvent.log(4, 824, signature, "bad SAL parameter: " + msg + " - " + e.getMessage());
			}
			catch (Exception e)
			{
				SysEvent.log(4, 824, signature, "bad SAL response: " + msg + " - " + e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Send a short message. It formats a CBus send request and sends it to the network
	 * dispatcher for transmission.
	 * 
	 * @param total
	 *            total number of messages
	 * @param sequence
	 *            sequence number of this message
	 * @param infoType
	 *            information type code
	 * @param number
	 *            number portion, or -1 for none
	 * @param symbol
	 *            symbol index, or -1 for none
	 * @param text
	 *            message text
	 * @param srcUnitEntity
	 *            source unit of the request
	 * @throws MethodException
	 *             if error occurs during execution of the method.
	 * @throws MethodParameterException
	 *             if parameter related error occurs.
	 */
	public final void sendShortMessage(int total, int sequence, int infoType, int number, int symbol, String text, CBusUnitInfo srcUnitEntity)
			throws MethodException
	{
		try
		{
			// make sure text can be converted to UTF8 representation
			this.toHexUtf8(text);
		}
		catch (Exception e)
		{
			throw new MethodParameterException(e.getMessage());
		}

		CBusShortMessageSendCommand cbusCommand = new CBusShortMessageSendCommand(srcUnitEntity);
		// The command must be bound to a context and network before its message is built and
		// executed.
		cbusCommand.bind(this.getContext(srcUnitEntity), this.network);

		cbusCommand.buildMessage(this.unitAddress, total, sequence, infoType, number, symbol, this.toHexUtf8(text));

		try
		{
			cbusCommand.execute();
		}
		catch (CBusCommandException e)
		{
			// The command error is reported here and then rethrown as a MethodException for the
			// caller.
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	 * Request a refresh of a short message. It formats a CBus refresh request and sends it to the network
	 * dispatcher for transmission.
	 * 
	 * @param infoType
	 *            information type code
	 * @param srcUnitEntity
	 *            source unit of the request
	 * @throws MethodException
	 *             if error occurs during execution of the method.
	 */
	public final void refreshShortMessage(int infoType, CBusUnitInfo srcUnitEntity) throws MethodException
	{
		CBusShortMessageRefreshCommand cbusCommand = new CBusShortMessageRefreshCommand(srcUnitEntity);
		// The command must be bound before its message is built and executed.
		cbusCommand.bind(this.getContext(srcUnitEntity), this.network);

		cbusCommand.buildMessage(this.unitAddress, infoType);

		try
		{
			cbusCommand.execute();
		}
		catch (CBusCommandException e)
		{
			e.report();
			throw new MethodException(e.getMessage());
		}
	}
}
