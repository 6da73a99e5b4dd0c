/*
 * Checks a CGL model tree one node at a time and renders it as indented text. Each static
 * validator throws CglException when its node is null or its address lies outside 0 to 255. None
 * of the validators descends into children. describeRoot walks a Root through its networks,
 * applications, groups and levels. The class also keeps a unit count and a list of SerialNumber
 * objects as public fields.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBundle;
import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cgl.model.Application;
import com.brinono.cgate.cgl.model.Group;
import com.brinono.cgate.cgl.model.Level;
import com.brinono.cgate.cgl.model.Network;
import com.brinono.cgate.cgl.model.Root;

import java.util.ArrayList;

public class CglTreeValidator
{
	private CBusUnitAddressSeekerBundle bundle;

	public int unitCount;

	public ArrayList<SerialNumber> units;

	/**
	 * Adds two spaces of indent per depth: root, network, application, group, level. An empty
	 * collection at any depth just adds no lines.
	 */
	private static String describeRoot(Root root)
	{
		String result = "";

		result += "Root: cglVersion=" + root.getCglVersion() + " createdBy=" + root.getCreatedBy()
				+ "\n";

		for (Network network : root.getNetworks())
		{
			result += "  Network: address=" + network.getAddress() + " name=" + network.getName()
					+ "\n";

			for (Application application : network.getApplications())
			{
				result += "    Application: address=" + application.getAddress() + " name="
						+ application.getName() + "\n";

				for (Group group : application.getGroups())
				{
					result += "      Group: address=" + group.getAddress() + " name="
							+ group.getName() + "\n";

					for (Level level : group.getLevels())
					{
						result += "        Level: address=" + level.getAddress() + " name="
								+ level.getName();
					}
				}
			}
		}

		return result;
	}

	public CglTreeValidator(CBusUnitAddressSeekerBundle bundle)
	{
		// Only this constructor creates the list; the no-argument constructor leaves units null.
		this.units = new ArrayList<SerialNumber>();
	}

	public CglTreeValidator()
	{
	}

	/**
	 * Null is checked before the range, so getAddress is never called on null. The range is
	 * inclusive: 0 and 255 pass, while -1 or 256 throw with the address and name in the message.
	 */
	public static void validateNetwork(Network network) throws CglException
	{
		if (network == null)
		{
			throw new CglException("Network is null.");
		}
		else if (network.getAddress() < 0 | network.getAddress() > 255)
		{
			throw new CglException("Invalid address " + network.getAddress()
					+ " for network '"
					+ network.getName() + "'.");
		}

	}

	/**
	 * Same null-then-0-to-255 rule as validateNetwork, applied to an application.
	 */
	public static void validateApplication(Application application) throws CglException
	{
		if (application == null)
		{
			throw new CglException("Application is null.");
		}
		else if (application.getAddress() < 0 | application.getAddress() > 255)
		{
			throw new CglException("Invalid address " + application.getAddress()
					+ " for application '"
					+ application.getName() + "'.");
		}
	}

	/**
	 * Same null-then-0-to-255 rule, applied to a group.
	 */
	public static void validateGroup(Group group) throws CglException
	{
		if (group == null)
		{
			throw new CglException("Group is null.");
		}
		else if (group.getAddress() < 0 | group.getAddress() > 255)
		{
			throw new CglException("Invalid address " + group.getAddress() + " for group '"
					+ group.getName() + "'.");
		}
	}

	/**
	 * Same null-then-0-to-255 rule, applied to a level.
	 */
	public static void validateLevel(Level level) throws CglException
	{
		if (level == null)
		{
			throw new CglException("Level is null.");
		}
		else if (level.getAddress() < 0 | level.getAddress() > 255)
		{
			throw new CglException("Invalid address " + level.getAddress() + " for level '"
					+ level.getName() + "'.");
		}
	}
}
