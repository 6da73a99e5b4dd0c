package unnamed;

/**
 * Class sends a status request to an address.
*/

public final class StatusCommand extends AddressedCommand
{
	public StatusCommand(final CBusUnitInfo bElement)
	{
		super(bElement);
		awaitConfirm = false;
		responded = false;
	}

	/**
	 * Method sets the command used for this unit.
	 * @param address
	 */
	public final void setStatus(final int address)
	{
		payload = "A3FF0027";
		// The payload is fixed; only the address varies, and dataLength counts its four bytes.
		commandString = "\\46" + toHexByte(address) + "00" + payload;
		retries = 0;
		dataLength = 4;
	}
}
