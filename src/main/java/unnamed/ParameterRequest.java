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
		// matchMode 2 and replyMode 0 set how the base class handles replies to this request.
		this.address = toHexByte(address);
		payload = "09" + toHexByte(value);
		commandString = "\\05" + this.address + "00" + payload;
		retries = 0;
		dataLength = 2;
	}
}
