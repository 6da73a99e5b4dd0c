package unnamed;

/**
 * Class sends a serial number search request, and handles the response.
*/
public final class SerialNumberRequest extends HexUtil
{
	private String expectedPrefix;

	/** The unit address the request moves the unit to. */
	private int unitAddress;

	/** Set when a reply with the routing header has been accepted. */
	private boolean headerSeen = false;

	public int sourceAddress = -1;

	public SerialNumberRequest()
	{
		super(null);
	}

	@Override
	public final void reset()
	{
		super.reset();
		sourceAddress = -1;
	}

	public final void prepareRequest(final SerialNumber bSerialNumber, final int bAddress)
	{
		reset();
		unitAddress = bAddress;
		// The address travels after the serial number and is included in the checksum.
		final String oldHttDst = toHexByte(bAddress);
		final String cmdPrefix = "00";
		expectedPrefix = cmdPrefix + bSerialNumber.toHexString();
		/*
		 * byte sum checksum, 255 - sum, add 1
		 */
		final String seq = cmdPrefix + bSerialNumber.toHexString() + oldHttDst;
		int checkSum = sumHexBytes(seq) & 255;
		// Two's complement of the byte sum, so sum plus checksum is 0 mod 256; a zero sum yields
		// 256, which the mask below turns into "00".
		checkSum = (255 - (checkSum & 255)) + 1;
		String strCheckSum = HexUtil.toHexByte((checkSum & 255));
		commandString = "\\" + "05" + "FF000F" + seq + strCheckSum;
		this.active = true;
		responded = true;
		setCustomTimeout(2000);
		retries = 0;
	}

	@Override
	protected final boolean matchesReply(final String bCommandReply)
	{
		if (bCommandReply == null)
		{
			return false;
		}
		// Shortest reply holds the 0x87 code plus 10 hex digits of prefix and serial.
		if (bCommandReply.length() < 16)
		{
			return false;
		}
		String localCommandReply = bCommandReply;
		if (isTypeSix(bCommandReply)) // header carries the source address
		{
			headerSeen = true;
			sourceAddress = parseHexByte(bCommandReply.substring(2, 4));
			// An 8-character header is stripped so the code and prefix checks use the same offsets
			// with or without it.
			localCommandReply = bCommandReply.substring(8, bCommandReply.length());
		}
		else
		{
			sourceAddress = -1;
		}
		if (localCommandReply.length() < 12)
		{
			return false;
		}
		int address;
		try
		{
			address = parseHexByte(localCommandReply.substring(0, 2));
		}
		catch (final NumberFormatException e)
		{
			return false;
		}
		if (address != 0x87) // 135
		{
			return false;
		}
		// Compares "00" plus the eight serial digits sent, so replies for other serial numbers are
		// ignored.
		if (!localCommandReply.substring(2, 12).equals(expectedPrefix)) // serial number sent in the request
		{
			return false;
		}
		complete = true;
		return true;
	}

	@Override
	protected final boolean matchesEcho(final String bCommandReply)
	{
		// never get an echo.
		return false;
	}

	public final int getSourceAddress()
	{
		return sourceAddress;
	}
}
