package unnamed;

/**
 * Class sends a parameter command to an address.
*/

public final class ParameterRequest extends AddressedCommand
{
	public ParameterRequest(final CBusUnitInfo unit)
	{
		super(unit);
	}

	/**
	 * Method sets the command used for this request.
	 * @param address
	 * @param value
	 */
	public final void setParameter(final int address, final int value)
	{
		// dataLength counts the two payload bytes.
		this.address = toHexByte(address);
		payload = "09" + toHexByte(value);
		commandString = "\\05" + this.address + "00" + payload;
		retries = 0;
		dataLength = 2;
	}
}
