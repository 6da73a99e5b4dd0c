/*
 * Probes one unit address with a parameter command built with the unit address and 1, and gathers
 * up to five replies within a 2000 ms timeout. evaluate first drops replies whose raw text repeats
 * an earlier one. It then counts how many of the remaining replies readAddress turns into non-null
 * text, and maps that count to NONE, SINGLE or DUPLICATES.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBaseCommand;
import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBaseCommand.SeekerResponse;

import java.util.ArrayList;

public final class SingleByteUnitAddressSeeker extends CBusUnitAddressSeekerBaseCommand
{
	public SingleByteUnitAddressSeeker(AccessToken accessToken, CBusBaseNetwork network,
			int unitAddress)
	{
		super(null);
		UnitParameterCommand command = new UnitParameterCommand();
		command.context = accessToken;
		command.setNetwork(network);
		command.buildCommand(unitAddress, 1);
		command.setMaxReplies(5);
		command.setCollectReplies(true);
		command.setCustomTimeout(2000);
		parameterCommand = command;
		this.unitAddress = unitAddress;
	}

	/**
	 * Returns null only for a null reply. A reply that does not parse gives "?", which still
	 * counts as an answer in evaluate. Otherwise it returns intsToText over the parsed values from
	 * 0 to 8.
	 */
	private String readAddress(String commandString)
	{
		if (commandString == null)
		{
			return null;
		}
		int[] data = UnitParameterCommand.parseIntArray(parameterCommand.extendedReply, commandString, false);
		if (data == null)
		{
			return "?";
		}
		return HexUtil.intsToText(data, 0, 8);
	}

	@Override
	protected final SeekerResponse evaluate()
	{
		SeekerResponse response = SeekerResponse.NONE;

		if (finished)
		{
			evaluated = true;
		}

		ArrayList<CBusCommand> commands = getReplies();

		ArrayList<CBusCommand> prevProcessedCommands = new ArrayList<CBusCommand>();

		// Matching on rawCommand makes identical raw replies count once, so two copies of the same
		// reply give SINGLE, not DUPLICATES.
		for (CBusCommand currentCommand : commands)
		{
			boolean notFound = true;
			// if not in the array , add to results.
			for (CBusCommand prevCommand : prevProcessedCommands)
			{
				if (currentCommand.rawCommand.equals(prevCommand.rawCommand))
				{
					notFound = false;
				}
			}
			if (notFound)
			{
				prevProcessedCommands.add(currentCommand);
			}
		}

		commands = prevProcessedCommands;

		if (commands.size() > 0)
		{
			int nResponses = 0;

			for (CBusCommand command : commands)
			{
				String response2 = readAddress(command.command);

				if (response2 != null)
				{
					nResponses++;
				}
			}

			// Example: three distinct replies with non-null command give DUPLICATES, one gives
			// SINGLE, and replies whose command is null give NONE.
			response = nResponses > 1 ? SeekerResponse.DUPLICATES
					: (nResponses > 0 ? SeekerResponse.SINGLE : SeekerResponse.NONE);
		}
		return response;
	}
}
