package unnamed;

/**
 * Unit serial number.
 *
 * Stored as a 20-bit major part and a 12-bit minor part, which pack
 * into a single value usually quoted as eight hexadecimal digits.
 * Both parts at their maximum mark an unset serial number.
*/

public final class SerialNumber
{
	/**
	 * Defaults are the all-ones pattern that isDefault treats as unset; reset restores the same
	 * values.
	 */
	public long major = 0xfffff, minor = 0xfff;

	/**
	 * Unused inside this class; unpack cannot throw, so the catch only guards the contract shared
	 * with the string constructors.
	 */
	private SerialNumber(final long bPackedSerialNumber)
	{
		try
		{
			unpack(bPackedSerialNumber);
		}
		catch (final NumberFormatException e)
		{
			reset();
		}
	}

	/**
	 * Constructor accepts 8 hexadecimal digits.
	 * @param bUnitIdentifier
	 */
	public SerialNumber(final String bUnitIdentifier)
	{
		// Any parse failure leaves the unset serial rather than a half-parsed one, so callers
		// should test isDefault.
		try
		{
			parseHex(bUnitIdentifier);
		}
		catch (final NumberFormatException e)
		{
			reset();
		}
	}

	/**
	 * Constructor accepts textual dotted format, eg 12.34567.
	 * @param bUnitIdentifier
	 * @param dummy
	 */
	public SerialNumber(final String bUnitIdentifier, final byte dummy)
	{
		try
		{
			parseDotted(bUnitIdentifier);
		}
		catch (final NumberFormatException e)
		{
			reset();
		}
	}

	private long packedValue()
	{
		// Example: major 0x12345, minor 0x678 pack to 0x12345678; a minor above 0xfff is masked,
		// not carried into major.
		return ((major << 12) & ~0xfffL) + (minor & 0xfffL);
	}

	public final String formatDotted()
	{
		return Long.toString(major) + "." + Long.toString(minor);
	}

	@Override
	public final String toString()
	{
		return formatDotted();
	}

	/*
	 * Eight upper-case hexadecimal digits, as used in command strings.
	 */

	public final String toHexString()
	{
		final long packedValue = packedValue();
		// toHexString drops leading zeros, so the loop pads back to eight digits, e.g. 0x12345
		// becomes "00012345".
		String httNew = Long.toHexString(packedValue).toUpperCase();
		while (httNew.length() < 8)
		{
			httNew = "0" + httNew;
		}
		return httNew;
	}

	private void unpack(final long bPackedSerialNumber)
	{
		minor = bPackedSerialNumber & 0xfffL;
		// The shift is signed, but the 20-bit mask keeps major in range for any input.
		major = (bPackedSerialNumber >> 12) & 0xfffffL;
	}

	/**
	 * Parses 8 hexadecimal digits.
	 * @param bUnitIdentifier
	 */
	private void parseHex(final String bUnitIdentifier)
	{
		// Exactly eight digits are required; a null string throws NullPointerException here, which
		// the constructor does not catch.
		if (bUnitIdentifier.length() < 8)
		{
			throw new NumberFormatException("Too short for serial number");
		}
		if (bUnitIdentifier.length() > 8)
		{
			throw new NumberFormatException("Too long for serial number");
		}
		// Eight hex digits always fit in a long, so the result is at most 0xFFFFFFFF and never
		// negative.
		final long packedValue = Long.parseLong(bUnitIdentifier, 16);
		unpack(packedValue);
	}

	/**
	 * Parses textual dotted format, eg 12.34567.
	 * @param bUnitIdentifier
	 */
	private void parseDotted(final String bUnitIdentifier)
	{
		if ((bUnitIdentifier == null) || (bUnitIdentifier.length() < 3)) // eg 1.2
		{
			throw new NumberFormatException("string too short for serial number");
		}
		final int dotIndex = bUnitIdentifier.indexOf('.');
		if (dotIndex < 0)
		{
			throw new NumberFormatException("Bad format for serial number");
		}
		final long porMajor = Long.parseLong(bUnitIdentifier.substring(0, dotIndex));
		final long porMinor = Long.parseLong(bUnitIdentifier.substring(dotIndex + 1));
		// Each part must fit its field, so values read back by formatDotted match what was parsed.
		if ((porMinor < 0) || (porMinor > 0xfffL) || (porMajor < 0) || (porMajor > 0xfffffL))
		{
			throw new NumberFormatException("Bad format for serial number, part too large");
		}
		major = porMajor;
		minor = porMinor;
	}

	public final boolean isDefault()
	{
		if ((major == 0xfffffL && (minor == 0xfff)))
		{
			return true;
		}
		return false;
	}

	private void reset()
	{
		major = 0xfffffL;
		minor = 0xfffL;
	}

}
