/*
 * Asks one unit for a block of text and data by sending a fixed request to its address, then
 * decodes the first reply line once the send completes. parseBlockAt builds the command, sends it
 * and decodes it. During that send, matchesReply sets extendedReply when a routed reply arrives,
 * and that flag chooses between two offset layouts. getText and getData return what the last
 * decode stored.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Class requests a unit's text and data block, and handles the responses.
*/

public final class ExtendedStatusRequest extends UnitParameterCommand
{
	private String decodedText = null;
	private int[] decodedData = null;

	/**
	 * Sends the request to the given address and decodes the reply.
	 * @param bStart
	 * @return true if a reply was decoded
	 */
	private boolean parseBlockAt(final int bStart)
	{
		reset();
		// Cleared before sending, so only a routed reply seen during this send selects the
		// extended layout.
		this.extendedReply = false;
		unitAddress = bStart;
		// parameterHex is fixed to the hex of 1, and echoes are matched on it at characters 2 to
		// 4.
		parameterHex = toHexByte(1); // dummy unit address
		unitHex = toHexByte(bStart);
		unitAddressHex = unitHex;
		commandString = "\\46" + unitHex + "0021" + parameterHex + "1AF304";
		this.active = true;
		responded = true;
		try
		{
			send();
		}
		catch (final CBusCommandException ce)
		{
			return false;
		}
		if (isComplete())
		{
			int textStart, dataStart, testLen;
			final String result = getLineText(0);
			if (result == null)
			{
				return false;
			}
			else if (extendedReply)
			{
				// Routed replies carry eight more header characters, so every offset shifts by
				// eight: text at 12 instead of 4, data at 32 instead of 24.
				testLen = 30;
				textStart = 12;
				dataStart = 32;
			}
			else
			{
				testLen = 22;
				textStart = 4;
				dataStart = 24;
			}
			if (result.length() < testLen)
			{
				return false;
			}
			// Sixteen hex characters decode to eight characters of text.
			decodedText = hexToText(result.substring(textStart, textStart + 16), 8);
			// Data is kept only when the line is longer than 40 characters when routed or 32 when
			// plain; otherwise the stored data is set to null.
			if ((extendedReply && (result.length() > 40)) || ((!extendedReply) && (result.length() > 32)))
			{
				decodedData = parseHexBytes(result.substring(dataStart, dataStart + 8), 4);
			}
			else
			{
				decodedData = null;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	private int[] getData()
	{
		return decodedData;
	}

	private String getText()
	{
		// Needs a successful parseBlockAt first, since decodedText starts as null.
		return decodedText.trim();
	}

	@Override
	protected final boolean matchesReply(final String commandReply)
	{
		if (commandReply.length() >= 4)
		{
			if (isTypeSix(commandReply))
			{
				if (commandReply.substring(2, 4).equals(unitAddressHex))
				{
					if (commandReply.length() >= 12)
					{
						// Character 8 must be '8' or '9', the same first-digit test isValidFrame
						// applies to echoes.
						if ((commandReply.charAt(8) == '8') || (commandReply.charAt(8) == '9'))
						{
							if (commandReply.substring(10, 12).equals(parameterHex))
							{
								extendedReply = true;
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	protected final boolean matchesEcho(final String commandReply)
	{
		if (commandReply.length() >= 4)
		{
			if (isValidFrame(commandReply))
			{
				if (commandReply.substring(2, 4).equals(parameterHex))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected final boolean isValidFrame(final String bCommandString)
	{
		if ((bCommandString.charAt(0) == '8') || (bCommandString.charAt(0) == '9'))
		{
			return true;
		}
		return false;
	}

}
