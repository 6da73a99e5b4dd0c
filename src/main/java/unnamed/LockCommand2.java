package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;

// LockCommand2: the LOCK command. Sets an advisory lock on every object
// matched by the given address and reports the result for each.
public final class LockCommand2 extends Command
{
    public LockCommand2()
    {
        accessChecker = new AccessLevel(3);
        setHelp(new String[]{"Syntax:  LOCK <object>",
            "Sets an advisory lock on this object. If a lock is set, then",
            "you must assume that the object is likely to be modified by the",
            "holder of the lock.  Locks are released when sessions end, or after",
            "a LOGIN command or with the use of UNLOCK."});
    }

    @Override
    public final boolean execute(AccessContext cc, StringTokenizer st, Response resp)
    {
        // Get the object on which to perform the lock:
        String addressText = nextArgument(st);
        // Missing, malformed or unknown addresses return false before any lock is tried. A missing
        // address is a 400 with no text, a syntax error a 400 with its message, and an unknown
        // address a 401.
        if (addressText == null)
        {
            // If nothing was specified.
            resp.setPendingReply(400, null);
            return false;
        }

        new AddressResolver();
        EntityList unitList;
        try
        {
            // Resolve the address to the matching objects.
            unitList = AddressResolver.resolveAddress(cc.getPrincipal(), addressText, false, null);
        }
        catch (AddressSyntaxException ex)
        {
            // Error in address syntax.
            resp.setPendingReply(400, ex.getMessage());
            return false;
        }
        catch (DoesNotExistException ex)
        {
            // Address could not be found.
            resp.setPendingReply(401, addressText + " (" + ex.getMessage() + ")");
            return false;
        }
        catch (AddressParseException ex)
        {
            // General address resolution error.
            resp.setPendingReply(401, addressText + " (" + ex.getMessage() + ")");
            return false;
        }

        // A resolved address that matches no objects is still a 401.
        if (unitList.events.size() <= 0)
        {
            // If no items were matched.
            resp.setPendingReply(401, null);
            return false;
        }

        String netAdd = null;
        Enumeration e = unitList.events.elements();
        // Each matched object gets its own reply: 225 when locked, or 425 naming the current
        // holder. The command can therefore lock some objects and not others, and nothing is
        // undone.
        while (e.hasMoreElements())
        {
            ManagedObject cObj = (ManagedObject) e.nextElement();

            // Try to assign the lock; null means it was set, otherwise the
            // current holder of the lock is returned.
            netAdd = cObj.lock(cc);
            if (netAdd == null)
            {
                resp.setPendingReply(225, cObj.signature.getDisplayName() +
                    ": Locked.");
            }
            else
            {
                resp.setPendingReply(425, cObj.signature.getDisplayName() +
                    ": Already locked by: " + netAdd);
            }
        }
        return false;
    }
}
