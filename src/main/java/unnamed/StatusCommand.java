package unnamed;

/**
 * Class sends a status request to an address.
*/

public final class StatusCommand extends AddressedCommand
{
	public StatusCommand(final CBusUnitInfo bElement)
	{
		super(bElement);
		pointToPoint = false;
		withAttributes = false;
	}

	/**
	 * Method sets the command used for this unit.
	 * @param address
	 */
	public final void setStatus(final int address)
	{
		payload = "A3FF0027";
		// The payload is fixed; only the address varies, and matchMode 4 selects the base class
		// reply check.
		command = "\\46" + hexByte(address) + "00" + payload;
		replyMode = 0;
		matchMode = 4;
	}
}
