/*
 * Handles the DEBUG command at access level 5. The argument is resolved through lookupObjects, and
 * the first match is checked for Debuggable. Its strings go out as reply lines; otherwise a 408
 * explains why.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.StringTokenizer;

public final class DebugCommand extends Command
{
    public DebugCommand()
    {
        if (Clock.isEnabled())
            accessChecker = new AccessLevel(5);
        else
            accessChecker = new AccessLevel(5);

        setHelp(new String[]
        {
            "syntax: DEBUG <object-id>",
            "Gather debugging information about an object.",
            "<object-id> must resolve to an object."
        });
    }

    //reports the debug strings of the first object the argument resolves to
    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        final EntityList els;

        try
        {
            // If lookupObjects throws ArgException, the command returns without setting any reply
            // here.
            els = lookupObjects(nextArgument(st), response, "<object>", context, false, null);
        }
        catch (final ArgException ae)
        {
            return false;
        }

        // When the argument resolves to several objects, only the first is reported.
        if (els.events.size() > 0)
        {
            final ManagedObject mo = els.get(0);

            if (mo instanceof Debuggable)
            {
                final Debuggable d;
                final DebugStrings ds;

                d = (Debuggable)mo;
                ds = d.getDebugStrings();

                final Iterator it = ds.iterator();
                // Each debug string becomes its own 300 reply, in the iterator's order.
                while (it.hasNext())
                    response.setPendingReply(300, (String)it.next());
            }
            else
                response.setPendingReply(408, "Object is not debuggable.");
        }
        else
            response.setPendingReply(408, "Object does not exist.");

        // Every path returns false, as the other commands here do.
        return false;
    }
}
