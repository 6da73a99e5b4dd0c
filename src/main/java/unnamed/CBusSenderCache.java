package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CBusSenderCache : A cache for cbus commands that are sent to units. We use
 * this cache if we discover that a unit is already awaiting a response A
 * transmit command. This is used to prevent unnecesary transmits. Only a command identical
 * to one of the same context still awaiting its response is held back.
 * 
 *
 */
final class CBusSenderCache implements Debuggable
{

    private CommandQueue queue;
    private List<HexUtil> pending;
    private CBusBaseNetwork network;

    public CBusSenderCache(CBusBaseNetwork network, CommandQueue queue)
    {
        this.network = network;
        this.queue = queue;
        this.pending = new ArrayList<HexUtil>();
    }

    public final synchronized boolean tryCache(HexUtil cmd)
    {
        // is this node already awaiting an response to the same command?
        boolean awaiting = false;
        for (HexUtil queued : queue.findByNode(cmd.context))
        {
            awaiting |= queued != cmd && queued.matchesCommandString(cmd.getCommandString());
        }
        if (awaiting)
        {
            pending.add(cmd);

            // emit logging event
            String desc = "";
            if (cmd.context != null)
            {
                desc = cmd.context.getFormattedId() + " ";
            }

            desc += "cached command: " + cmd.getCommandString() + ((cmd.getCommandString() != cmd.label) ? (" (" + cmd.network.networkNumber + ": " + cmd.label) + cmd.getPacketCode() + ")" : "");

            SysEvent.log(SysEvent.a, 735, network.signature, desc);

            return true;
        }
        else
        {
            return false;
        }
    }

    public final synchronized void triggerPending(HexUtil cmd)
    {
        HexUtil pendingCmd;
        String desc;

        if (pending.size() == 0) return;

        int i = 0;
        while (i < pending.size())
        {
            pendingCmd = pending.get(i);
            // Every held command with the same context and command text is completed with the same
            // reply, not just the first.
            if (pendingCmd.context.equals(cmd.context) && pendingCmd.matchesCommandString(cmd.getCommandString()))
            {
                desc = "";
                if (cmd.context != null)
                {
                    desc = cmd.context.getFormattedId() + " ";
                }
                desc += "triggering cached command: " + pendingCmd.getCommandString();

                SysEvent.log(SysEvent.a, 735, network.signature, desc);

                pendingCmd.copyFrom(cmd);
                pendingCmd.signal();

                pending.remove(pendingCmd);
                // Removal shifts later items down, so the index is kept unchanged.
                continue;
            }
            i++;
        }
    }

    @Override
    public final DebugStrings getDebugStrings()
    {
        DebugStrings ds = new DebugStrings();
        HexUtil cmd;
        int i = 0;
        ds.add("Sender Cache: ");

        ds.add("Cache contains " + pending.size() + " items.");
        for (Iterator<?> it = pending.iterator(); it.hasNext();)
        {
            cmd = (HexUtil) it.next();
            ds.add("  [" + i + "] " + cmd.describeState());
            i++;
        }

        return ds;
    }
}
