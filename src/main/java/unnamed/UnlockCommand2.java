/*
 * Implements UNLOCK <object>: resolves the address against the caller's principal into an
 * EntityList, then calls unlock on each ManagedObject found and adds one reply per object. Success
 * gives 226 and failure gives 426. Address errors stop before any unlock is tried, with 400 for
 * bad syntax and 401 when the target does not exist or cannot be parsed.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Implements the UNLOCK command.  This allows the user to break an advisory
 * lock on a resource.
 */

public final class UnlockCommand2 extends Command
{
    public UnlockCommand2()
    {
        accessChecker = new AccessLevel(3);

        setHelp (new String[] {
            "Syntax:  UNLOCK <object>",
            "Releases an advisory lock on this object.",
        });
    }

    public final boolean execute (AccessContext ctx, StringTokenizer st, Response rc)
    {
        String path;
        EntityList aEntityList = null;

        // Only the first argument is used; any further tokens are ignored.
        path = nextArgument (st);
        if (path == null)
        {
            rc.setPendingReply(400, null);
            return false;
        }

        try
        {
            aEntityList = new AddressResolver().resolveAddress
                (ctx.getPrincipal(), path, false, null);
        }
        catch (AddressSyntaxException ex)
        {
            rc.setPendingReply(400, ex.getMessage());
            return false;
        }
        catch (DoesNotExistException ex)
        {
            rc.setPendingReply(401, path + " (" + ex.getMessage() + ")");
            return false;
        }
        catch (AddressParseException ex)
        {
            rc.setPendingReply(401, path + " (" + ex.getMessage() + ")");
            return false;
        }

        /*
         * resolveAddress() did not find anything.
         */

        if (aEntityList.events.size() <= 0)
        {
            // An address that resolves to nothing gives 401 with no text, unlike the 401 carrying
            // the path that follows a thrown resolution error.
            rc.setPendingReply(401, null);
            return false;
        }

        /*
         * Try to unlock each object found and report the outcome for each.
         */
     
        for(Enumeration events2 = aEntityList.events.elements(); events2.hasMoreElements();)
          {
            // Each element is cast to ManagedObject, so the list must hold only those; one failed
            // unlock does not stop the rest, and the command returns false either way.
            ManagedObject aManagedObject = (ManagedObject) events2.nextElement();
            // A success reply passes a null signature while a failure carries the object's
            // signature; both texts start with the object's display name.
            if (aManagedObject.unlock (ctx))
              rc.setPendingReplyWithSignature
                (226, null,
                 aManagedObject.signature.getDisplayName()
                 + ": Unlocked.");
            else
              rc.setPendingReplyWithSignature
                (426, aManagedObject.signature,
                 aManagedObject.signature.getDisplayName()
                 + ": Unlock failed.");
          }

        return false;
    }
}
