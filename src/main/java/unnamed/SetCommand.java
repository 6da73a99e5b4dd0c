/*
 * Sets a named parameter on every object an address resolves to; the address, parameter name and
 * value are all required. The parameter name 'address' is handled specially: an address that fails
 * to parse is not an error, and if nothing resolves, a unit built by
 * CBusUnitSpecification.createUnit on the addressed network becomes the only target. Each object
 * gets its own reply: 200 with its display name on success, or an error code chosen by exception
 * type. A name of '?' lists parameter names instead of setting a value.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Command processor for the SET command.
 * <p>
 * <h3>Responses</h3>
 * <blockquote>
 * 200<br>
 * 401<br>
 * 402<br>
 * 4xx<br>
 * </blockquote>
 */
public final class SetCommand extends Command {
    /**
     * Level 3 access is needed, one step above the GET command.
     */
    public SetCommand() {
        accessChecker = new AccessLevel(3);
        setHelp(new String[] {
            "syntax: SET <object-id> <param-name> <value>",
            "Set the parameter given in <param-name> to the value in",
            "<value> for the object <object-id>.",
            "<object-id> is a network, group, unit, or system entity",
            "<param-name> is a named parameter.",
            "<value> is the value to set the parameter to."
        });
    }

    /**
     * Main routine for the SET command.
     */
    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {

        EntityList en = null;            /* set of objects to update    */
        String address;                  /* address to find object      */
        String parameter;                /* tag to find value of        */
        String value;                    /* new value to set parameter  */
        Enumeration e;                   /* enumeration of results      */
        boolean isAddress;

        /* Parse common arguments */
        AddressResolver p = new AddressResolver();
        // All three arguments are required, so '?' still needs a value token even though the value
        // is then not used.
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
        value = nextArgument(arg);
        if (value == null) {
            sendBadRequest(res);
            return false;
        }

        /* Resolve the address specfications */
        isAddress = parameter.equalsIgnoreCase("address");
        // The 'address' check is made before resolving because it changes how a parse failure is
        // handled: for 'address' (in any case) the AddressParseException is swallowed and en stays
        // null.
        try {
            en = AddressResolver.resolveAddress(ctx.getPrincipal(), address, false, null);
        } catch(AddressSyntaxException asex) {
            res.setPendingReply(400, asex.getMessage());
            return false;
        } catch (DoesNotExistException dnex) {
            res.setPendingReply(401, address + " (" + dnex.getMessage() + ")");
            return false;
        } catch (AddressParseException apex) {
            if (!isAddress) {
                res.setPendingReply(401, address + " (" + apex.getMessage() + ")");
                return false;
            }
        }
        // A null list becomes an empty one so the size checks below work on both paths.
        if (en == null) {
            en = new EntityList();
        }

        if (isAddress) {
            /* We are trying to set the address, and we probably failed
             * to resolve the address.  We will have to add the unresolved
             * unit as the only member of the entity list.
             */
            if (en.events.size() <= 0) {
                // Fallback for an unresolved target: if getNetworkIndex returns a negative value
                // or no network is found, the list stays empty, which ends in 401 below.
                try {
                    int nn;
                    nn = p.getNetworkIndex(ctx.getPrincipal(), address);
                    if (nn >= 0) {
                        CBusBaseNetwork net = AddressResolver.getNetwork(ctx.getPrincipal(), address);
                        if (net != null) {
                            // The unit is created with empty strings for its three text fields and
                            // becomes the only entry in the list.
                            en.add(CBusUnitSpecification.createUnit(net, nn,
                                                                                                  "", "", ""));
                        }
                    }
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
            }
        }
        // Reached both after a normal resolve and after the fallback; an empty list at this point
        // gets 401 with no text.
        if (en.events.size() <= 0) {
            res.setPendingReply(401, null);
            return false;
        }

        /* For each resolved object, set the parameter (or list parameters for '?')
         */
        for (e=en.events.elements(); e.hasMoreElements();) {
            ManagedObject mo = (ManagedObject)e.nextElement();
            // '?' lists the parameter names with code 300 instead of setting anything, as GET
            // does.
            if (parameter.equals("?")) {
                res.setPendingReplyWithSignature(300, mo.signature, "Parameters=" + mo.properties.getParameterNames());
            } else {
                try {
                    // The key is normalised before lookup and the caller's access level is passed
                    // along, so the properties object can refuse the write with a security error,
                    // reported as 420.
                    mo.properties.setValue(AddressResolver.normalizeKey(parameter), value, ctx.accessLevel);
                    res.setPendingReply(200, mo.signature.getDisplayName());
                } catch (ParameterSecurityException pse) {
                    res.setPendingReply(420, mo.signature.getDisplayName() + " (" + pse.getMessage() + ")");
                } catch (ParameterNotFoundException pnf) {
                    res.setPendingReply(402, mo.signature.getDisplayName() + " (" + pnf.getMessage() + ")");
                } catch (ParameterOutOfRangeException poor){
                    // Out-of-range and badly formatted values share code 405; an unknown parameter
                    // and any other parameter error share 402.
                    res.setPendingReply(405, mo.signature.getDisplayName() + " (" + poor.getMessage() + ")");
                } catch (ParameterFormatException pfe) {
                    res.setPendingReply(405, mo.signature.getDisplayName() + " (" + pfe.getMessage() + ")");
                } catch (ParameterOperationFailedException opf) {
                    res.setPendingReply(408, mo.signature.getDisplayName() + " (" + opf.getMessage() + ")");
                } catch (ParameterException pex) {
                    res.setPendingReply(402, mo.signature.getDisplayName() + " (" + pex.getMessage() + ")");
                }
            }
        }

        // Every path returns false after queuing its replies.
        return false;
    }
}
