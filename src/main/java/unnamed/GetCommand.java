/*
 * Handles a request to read parameters: it takes an object address and a parameter name from the
 * argument tokens, resolves the address to a list of managed objects, and queues replies for each
 * object. The parameter name selects the mode: '?' lists parameter names, '??' lists descriptions,
 * '*' reads every parameter in sorted order, and any other text reads that single parameter. An
 * address failure ends the command with one error reply. A failure reading one parameter only adds
 * an error line for it, and the loop goes on.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Command processor for the Get command
 *
 * <h3>Responses</h3>
 * <blockquote>
 * 300<br>
 * 401<br>
 * 4xx<br>
 * </blockquote>
 */
public final class GetCommand extends Command {
    /**
     * Sets the access checker to level 2 and registers the help lines for the command.
     */
    public GetCommand() {
        accessChecker = new AccessLevel(2);
        setHelp(new String[] {
            "syntax: GET <object-id> <param-name>",
            "or:     SHOW  <object-id> <param-name>",
            "Show the parameter given in <param-name> for the object",
            "given in <object-id>.",
            "<object-id> is a network, group, unit, application, terminal or system entity",
            "<param-name> is a named parameter or '*' to show all parameters, ",
            "'?' to get a list of parameters, or '??' to get a list of parameters with",
            "descriptions."
        });
    }

    /**
     * Main routine for the GET command.
     */
    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {

        // Filled by the address resolver; it stays null only on paths that return before it is
        // read.
        EntityList en = null;            /* set of objects to show      */
        String address;                  /* address to find object      */
        String parameter;                /* tag to find value of        */
        Enumeration e;                   /* enumeration of results      */

        /* Parse common arguments */
        new AddressResolver();
        // Both arguments are required; a missing address or parameter name sends a bad request
        // reply before anything is resolved.
        address = nextArgument(arg);
        if (address == null) {
            sendBadRequest(res);
            return false;
        }
        parameter = nextArgument(arg);
        if (parameter == null) {
            sendBadRequest(res);
            return false;
        }

        /* Resolve the address specfications */
        try {
            // The caller's principal is passed with the address. A syntax error maps to 400, while
            // a missing object or a parse failure maps to 401 with the address and reason, for
            // example 'net1 (reason)'.
            en = AddressResolver.resolveAddress(ctx.getPrincipal(), address, false, null);
        } catch(AddressSyntaxException asex) {
            res.setPendingReply(400, asex.getMessage());
            return false;
        } catch (DoesNotExistException dnex) {
            res.setPendingReply(401, address + " (" + dnex.getMessage() + ")");
            return false;
        } catch (AddressParseException apex) {
            res.setPendingReply(401, address + " (" + apex.getMessage() + ")");
            return false;
        }
        // An address that resolves to no objects gets 401 with no text, the same code used for an
        // unknown object.
        if (en.events.size() <= 0) {
            res.setPendingReply(401, null);
            return false;
        }

        /* For each resolved object, report the requested parameters
         */
        for (e=en.events.elements(); e.hasMoreElements();) {
            // Each element of the resolved list is treated as a managed object, and its signature
            // tags the replies so the client can tell which object they came from.
            ManagedObject mo = (ManagedObject)e.nextElement();
            // The mode checks are exact string matches, so '?' and '??' are distinct, and '*' only
            // works as a wildcard when it is the whole argument.
            if (parameter.equals("?")) {
                res.setPendingReplyWithSignature(300, mo.signature, "Parameters=" + mo.properties.getParameterNames());
            } else if (parameter.equals("??")) {

                // Get the parameter descriptions
                String[]ds = mo.properties.getParameterDescriptions();
                // Descriptions go out as code 102 lines, one per description, each prefixed with
                // the object's display name.
                for(int i=0; i<ds.length; i++) {
                    res.setPendingReply(102, mo.signature.getDisplayName() + ": " + ds[i]);
                }
            } else if (parameter.equals("*")) {
                // Each name is read with the same access context as a single read. A denied or
                // failing parameter yields its own error line (420, 402 or 408), and the remaining
                // names are still reported.
                for (Enumeration f=mo.properties.getSortedNames(); f.hasMoreElements();) {
                    String nmx = (String)f.nextElement();
                    try {
                        String value = mo.getProperty(nmx, ctx); 
                        res.setPendingReplyWithSignature(300, mo.signature, nmx + "=" + value);
                    } catch (ParameterSecurityException pse) {
                        res.setPendingReply(420, mo.signature.getDisplayName() + " (" + pse.getMessage() + ")");
                    } catch (ParameterNotFoundException pnf) {
                        res.setPendingReply(402, mo.signature.getDisplayName() + " (" + pnf.getMessage() + ")");
                    } catch (ParameterOperationFailedException opf) {
                        res.setPendingReply(408, mo.signature.getDisplayName() + " (" + opf.getMessage() + ")");
                    } catch (ParameterException pex) {
                        // Any other parameter error is reported as 402, the same code used for an
                        // unknown name.
                        res.setPendingReply(402, mo.signature.getDisplayName() + " (" + pex.getMessage() + ")");
                    }
                }
            } else {
                // A single named parameter is passed as typed and, on success, replied as
                // 'name=value' with code 300; errors map to the same codes as in the '*' branch.
                try {
                    String value = mo.getProperty(parameter, ctx);
                    res.setPendingReplyWithSignature(300, mo.signature, parameter + "=" + value);
                } catch (ParameterSecurityException pse) {
                    res.setPendingReply(420, mo.signature.getDisplayName() + " (" + pse.getMessage() + ")");
                } catch (ParameterNotFoundException pnf) {
                    res.setPendingReply(402, mo.signature.getDisplayName() + " (" + pnf.getMessage() + ")");
                } catch (ParameterOperationFailedException opf) {
                    res.setPendingReply(408, mo.signature.getDisplayName() + " (" + opf.getMessage() + ")");
                } catch (ParameterException pex) {
                    res.setPendingReply(402, mo.signature.getDisplayName() + " (" + pex.getMessage() + ")");
                }
            }
        }

        // Replies are only queued on the response, and false is returned whether or not any read
        // succeeded.
        return false;
    }
}
