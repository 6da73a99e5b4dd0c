package unnamed;

/**
 * Class sends a level command to an address and checks replies.
*/

public final class LevelCommand extends AddressedCommand
{
	public LevelCommand(final CBusUnitInfo bElement)
	{
		super(bElement);
		awaitConfirm = false;
		responded = false;
	}

	/**
	 * Method sets the command used for this unit.
	 * @param bUnitAddress
	 * @param targetLevel
	 */
	public final void setLevels(final int bUnitAddress, final int targetLevel)
	{
		// Target level is the last payload byte; dataLength counts the five payload bytes.
		payload = "A4FF0066" + toHexByte(targetLevel);
		commandString = "\\46" + toHexByte(bUnitAddress) + "00" + payload;
		retries = 0;
		dataLength = 5;
	}
}
