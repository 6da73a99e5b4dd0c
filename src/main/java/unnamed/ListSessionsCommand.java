package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Command processor for the ListSessions command
 *
 * <p><h3>Description</h3><blockquote>
 * The <code>ListSessions</code> command lists the open program sessions.
 *
 * <table border=1>
 * <thead>
 * <tr><th>Code<th>Description
 * <tbody>
 * <tr><td>121<td>open session
 * <tr><td>122<td>no open sessions
 * </table>
 * </blockquote>
 */
public final class ListSessionsCommand extends ListFilterCommand {

    /**
     * Arguments are ignored. There is one 121 line per open session in Hashtable order, or a
     * single 122 when there are none.
     */
    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {
        {
            UnitMemory un;
            Enumeration e;
            Hashtable hsh;
    
            hsh = ProgramSessions.getSessions();

            if (hsh != null && hsh.size() > 0) {
                for (e=hsh.elements(); e.hasMoreElements();) {
                    un = (UnitMemory)e.nextElement();
                    res.setPendingReply(121, "name=" + un.label + " address=" + LockManager.getLockAddress(un.address));
                }
            } else {
                res.setPendingReply(122, "no open sessions");
            }
        }            

        return false;
    }
}
