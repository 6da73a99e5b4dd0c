/*
 * Holds one network's SyncManager together with the SyncThread assigned to it and a repeat flag.
 * It turns them into debug text: one summary line with the project name and network number,
 * whether a thread exists and is alive, and the repeat setting, followed by the manager's own
 * debug lines.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

/**
 * Registration entry for a network's sync manager, with its optional sync thread and whether it is set to repeat.
 */
public final class RegisteredNetwork  implements Debuggable
{
    public SyncManager manager;
    /**
     * Null means no thread has been assigned. The summary then says "has no thread" and does not
     * check whether a thread is alive.
     */
    public SyncThread thread = null;
    public boolean repeat = false;

    public RegisteredNetwork(SyncManager networkSyncManager)
    {
        manager = networkSyncManager;
    }

    /*
     * Debuggable Implementation
     */
    @Override
    public final DebugStrings getDebugStrings()
    {
        DebugStrings strings = new DebugStrings();
        // For example, project P with network number 254, a live thread and repeat off gives
        // "Registered network P/254 has a thread which is alive and is set to not repeat".
        String outputString = "Registered network " + manager.project.getProjectName() + "/" + manager.project.getNetworkNumber();
        if (thread != null)
        {
            outputString = outputString + " has a thread";
            if (thread.isAlive())
            {
                outputString = outputString + " which is alive";
            }
            else
            {
                outputString = outputString + " which is not alive";
            }
        }
        else
        {
            outputString = outputString + " has no thread";
        }

        if (repeat)
        {
            outputString = outputString + " and is set to repeat";
        }
        else
        {
            outputString = outputString + " and is set to not repeat";
        }
        strings.add(outputString);
        // The manager's lines come after the summary line, so each manager's details appear under
        // the network that owns them.
        strings.addAll(manager.getDebugStrings());
        return strings;
    }
}
