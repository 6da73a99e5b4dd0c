/*
 * Probes one unit address with a parameter command built with the unit address and 4, and gathers
 * up to five replies within a 2000 ms timeout. readAddress turns one reply into an 8-character key
 * taken from four parsed values. evaluate classifies all replies as NONE, SINGLE, DUPLICATES or
 * OLD. collectUnits turns the distinct keys into SerialNumber objects. Both readers rely on the
 * parameterCommand set by the constructor.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBaseCommand;
import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBaseCommand.SeekerResponse;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public final class FourByteUnitAddressSeeker extends CBusUnitAddressSeekerBaseCommand
{

	/**
	 * Returns null both for a missing reply and for one that parses to null or to fewer than 12
	 * values. Otherwise it joins HexUtil.toHexByte of data[5] through data[8].
	 */
	private String readAddress(String rawResponse)
	{
		if (rawResponse == null)
		{
			return null;
		}
		int[] data = UnitParameterCommand.parseIntArray(
				parameterCommand.extendedReply, rawResponse, false);
		if (data == null || data.length < 12)
		{
			return null;
		}

		String result = "";
		for (int i = 0; i < 4; i++)
		{
			result = result + HexUtil.toHexByte((data[5 + i]));
		}
		return result;
	}

	@Override
	public final CBusUnitAddressSeekerBaseCommand.SeekerResponse evaluate()
	{
		// Sets evaluated only when finished is already true; the classification below runs either
		// way.
		if (finished)
		{
			evaluated = true;
		}

		ArrayList<CBusCommand> commands = getReplies();

		if (commands.size() <= 0)
		{
			return SeekerResponse.NONE;
		}

		// Keying by the text collapses repeats: two replies with the same key count once, so only
		// different keys give DUPLICATES.
		Hashtable<String, String> addresses = new Hashtable();
		Iterator<CBusCommand> it = commands.iterator();
		String pa;
		while (it.hasNext())
		{
			CBusCommand mb2 = it.next();

			pa = readAddress(mb2.command);
			// An FFFFFFFF key, or a non-null reply that cannot be read, ends the scan at once with
			// OLD, whatever was collected before it.
			if (pa != null && pa.equals("FFFFFFFF"))
			{
				return CBusUnitAddressSeekerBaseCommand.SeekerResponse.OLD;
			}
			if (pa != null && !pa.equals(""))
			{
				addresses.put(pa, pa);
			}
			if (pa == null)
			{
				if (mb2.command != null)
				{
					return CBusUnitAddressSeekerBaseCommand.SeekerResponse.OLD;
				}
			}
		}

		// Example: keys A and B give DUPLICATES, A twice gives SINGLE, and only null replies give
		// NONE.
		if (addresses.size() > 1)
		{
			return CBusUnitAddressSeekerBaseCommand.SeekerResponse.DUPLICATES;
		}
		if (addresses.size() > 0)
		{
			return CBusUnitAddressSeekerBaseCommand.SeekerResponse.SINGLE;
		}
		return CBusUnitAddressSeekerBaseCommand.SeekerResponse.NONE;
	}

	public FourByteUnitAddressSeeker(AccessToken token, CBusBaseNetwork network, int unitAddress)
	{
		super(null);
		UnitParameterCommand command = new UnitParameterCommand();
		command.context = token;
		command.setNetwork(network);
		command.buildCommand(unitAddress, 4);
		// Accepting up to five replies lets evaluate see more than one answer to the same unit
		// address.
		command.setMaxReplies(5);
		command.setCollectReplies(true);
		command.setCustomTimeout(2000);
		parameterCommand = command;
		this.unitAddress = unitAddress;
	}

	/**
	 * Unlike evaluate, an unreadable reply does not stop the scan; it is stored under FFFFFFFF
	 * beside any real keys. The result is empty when there are no replies, and its order follows
	 * Hashtable enumeration, not reply order.
	 */
	public final ArrayList<SerialNumber> collectUnits()
	{
		ArrayList<SerialNumber> units = new ArrayList();

		ArrayList commands = getReplies();

		if (commands.size() > 0)
		{
			Hashtable addresses = new Hashtable();
			Iterator it = commands.iterator();

			while (it.hasNext())
			{
				CBusCommand mb2 = (CBusCommand) it.next();

				String pa = readAddress(mb2.command);

				if (pa != null && !pa.equals(""))
				{
					addresses.put(pa, pa);
				}
				// a reply that cannot be read is recorded under the old-unit marker
				if (pa == null)
				{
					if (mb2.command != null)
					{
						addresses.put("FFFFFFFF", "FFFFFFFF");
					}
				}
			}
			Enumeration e = addresses.keys();
			while (e.hasMoreElements())
			{
				units.add(new SerialNumber((String) e.nextElement()));
			}

		}
		return units;
	}
}
