/*
 * Keeps one status object per group address in a fixed array and tells Observable observers which
 * address changed, passing it as an Integer. Setters change a group's flag (on/off) or state
 * (level), and level changes made through setGroupLevel or setGroupStateAndLevel are also pushed
 * into history. Query methods scan every entry for hasState or flag. Observable sends a
 * notification only after setChanged, so calls that change nothing notify no one.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Holds one CommandStatus per group address; every method indexes the array directly, so an
 * address outside 0 to maxUnits - 1 throws ArrayIndexOutOfBoundsException.
 */
public final class GroupStateModel extends Observable
{
	/**
	 * The constructor fills every slot, and swapGroups only exchanges entries, so no slot is ever
	 * null.
	 */
	public CommandStatus[] groups = new CommandStatus[CBusBaseNetwork.maxUnits];

	public GroupStateModel()
	{
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			groups[i] = new CommandStatus();
		}
	}

	public final void resetGroup(int groupAddress)
	{
		groups[groupAddress].reset();
		setChanged();
		notifyObservers(Integer.valueOf(groupAddress));
	}

	public final void clearLevels(int groupAddress)
	{
		CommandStatus gs = groups[groupAddress];
		// Zeroes history entries 0 to length - 2; the last entry keeps its value, and no observer
		// is notified.
		for (int j = 0; j < gs.history.length - 1; j++)
		{
			gs.history[j] = 0;
		}
	}

	public final CommandStatus getGroup(int groupAddress)
	{
		return groups[groupAddress];
	}

	public final void setGroupOn(int groupAddress, boolean on)
	{
		CommandStatus commandStatus = groups[groupAddress];

		boolean status = on;
		// Setting the flag to its current value is a no-op with no notification.
		if (commandStatus.flag != status)
		{
			commandStatus.flag = status;
			setChanged();
			notifyObservers(Integer.valueOf(groupAddress));
		}
	}

	public final void setGroupLevel(int groupAddress, int level)
	{
		CommandStatus commandStatus = groups[groupAddress];
		int currentState = level;
		// History grows only on a real level change, so repeating a level pushes nothing.
		if (commandStatus.state != currentState)
		{
			commandStatus.state = currentState;
			groups[groupAddress].pushHistory(currentState);
			setChanged();
			notifyObservers(Integer.valueOf(groupAddress));
		}
	}

	public final void setGroupStateAndLevel(int groupAddress, int level, boolean on)
	{
		CommandStatus currGS = groups[groupAddress];
		boolean on2 = on;
		// Each part calls setChanged only if it changed. The single notifyObservers at the end
		// therefore reaches observers once when either part changed, and not at all when neither
		// did.
		if (currGS.flag != on2)
		{
			currGS.flag = on2;
			setChanged();
		}
		currGS = groups[groupAddress];
		int level2 = level;
		if (currGS.state != level2)
		{
			currGS.state = level2;
			groups[groupAddress].pushHistory(level2);
			setChanged();
		}
		notifyObservers(Integer.valueOf(groupAddress));
	}

	public final void setGroupLevelToOne(int groupAddress)
	{
		CommandStatus commandStatus = groups[groupAddress];
		// Unlike setGroupLevel, this does not push to history.
		if (commandStatus.state != 1)
		{
			commandStatus.state = 1;
			setChanged();
		}
		notifyObservers(Integer.valueOf(groupAddress));
	}

	public final int countActiveGroups()
	{
		int result = 0;
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			if (groups[i].hasState())
			{
				result++;
			}
		}
		return result;
	}

	public final String describeActiveGroups()
	{
		String result = null;
		// Builds a comma-separated list such as "2, 5, 9", or an empty string when no group has a
		// state.
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			if (groups[i].hasState())
				if (result == null)
				{
					result = Integer.toString(i);
				}
				else
				{
					result = result + ", " + Integer.toString(i);
				}
		}
		if (result == null)
		{
			result = "";
		}
		return result;
	}

	public final ArrayList<Integer> listActiveGroups()
	{
		ArrayList<Integer> activeGroups = new ArrayList();
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			if (groups[i].hasState())
			{
				activeGroups.add(Integer.valueOf(i));
			}
		}
		return activeGroups;
	}

	public final int countOnGroups()
	{
		int result = 0;
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			if (groups[i].flag)
			{
				result++;
			}
		}
		return result;
	}

	public final String describeOnGroups()
	{
		// Same list format as describeActiveGroups, but it selects groups whose flag is set.
		String result = null;
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			if (groups[i].flag)
				if (result == null)
				{
					result = Integer.toString(i);
				}
				else
				{
					result = result + ", " + Integer.toString(i);
				}
		}
		if (result == null)
		{
			result = "";
		}
		return result;
	}

	public final void swapGroups(int source, int dest)
	{
		// After the swap, dest holds source's old status, and source holds dest's old object,
		// which is then reset. Example: swapGroups(3, 7) moves group 3's status to 7 and clears 3.
		// Address 3 is notified twice, once by resetGroup and once below.
		CommandStatus tmp = groups[dest];
		groups[dest] = groups[source];
		groups[source] = tmp;

		resetGroup(source);

		setChanged();
		notifyObservers(Integer.valueOf(source));
		setChanged();
		notifyObservers(Integer.valueOf(dest));
	}
}
