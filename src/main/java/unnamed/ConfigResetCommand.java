/*
 * Removes local values from one target: the caller's project for the word "project", otherwise the
 * single ConfigProvider an address resolves to. No "global" shortcut exists here, so that word
 * goes through address resolution. With a parameter name, only that name is removed; without one,
 * every name known to the global store is removed from the target. Obsolete names are refused, and
 * success is confirmed with an OK reply. execute returns false on every path.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <OBJECT>/<code>project</code> [ <CONFIG-PARAMETER> ]
 * Reset a configuration value or values.
 */
public final class ConfigResetCommand extends Command {
    public ConfigResetCommand() {
        accessChecker = new AccessLevel(4);
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
        // Stays null when no parameter is given, which resetParam reads as "reset everything".
        String paramName = null;

        if (!args.hasMoreTokens()) {
            sendMissingParameter(response, "<object>");
            return false;
        }

        String objectSpecifier = args.nextToken();

        if (args.hasMoreTokens()) {
            paramName = args.nextToken();
        }

        ConfigProvider object = null;

        // A failed project lookup leaves object null, so "project" is then resolved as an address.
        if (objectSpecifier.equals("project")) {
            String projectId = context.getPrincipal();

            try {
                object = ProjectRegistry.getProject(projectId);
            } catch (ProjectException e) {
                object = null;
            }
        }

        // Address resolution maps failures as the other config commands do: 400 for syntax, 401
        // for missing or unparsable, 440 for zero, several or non-config entities.
        if (object == null) {
            AddressResolver p = new AddressResolver();
            EntityList events;

            try {
                events = AddressResolver.resolveAddress(context.getPrincipal(), objectSpecifier,
                        false, null);
            } catch (AddressSyntaxException e) {
                response.setPendingReply(400, e.getMessage());
                return false;
            } catch (DoesNotExistException e) {
                response.setPendingReply(401,
                        objectSpecifier + " (" + e.getMessage() + ")");
                return false;
            } catch (AddressParseException e) {
                response.setPendingReply(401,
                        objectSpecifier + " (" + e.getMessage() + ")");
                return false;
            }

            if (events.events.size() == 0) {
                response.setPendingReply(440, "No object specified.");
                return false;
            }

            if (events.events.size() > 1) {
                response.setPendingReply(440, "Too many objects specified.");
                return false;
            }

            Object ob = events.events.elements().nextElement();

            if (!(ob instanceof ConfigProvider)) {
                response.setPendingReply(440, "Not an object with config parameters.");
                return false;
            }

            object = (ConfigProvider) ob;
        }

        /*
         * Prevent to reset an obsolete parameter.
         */
        try {
            // Checked only when a name was given. getItem throws ConfigException for a name the
            // global store lacks, which becomes a 408 "not found" before anything is removed.
            if (paramName != null && ConfigStore.global.getItem(paramName).isObsolete()) {
                response.setPendingReply(408, "Can't reset an obsolete option.");
                return false;
            }
        } catch (ConfigException e) {
            response.setPendingReply(408, "config parameter not found");
            return false;
        }

        try {
            // A failure raised during removal is reported as 408 with its own message.
            resetParam(paramName, object);
        } catch (ConfigException e) {
            response.setPendingReply(408, e.getMessage());
            return false;
        }

        // OK is sent only after every removal has returned normally.
        sendOk(response);
        return false;
    }

    /**
     * The named form removes just that parameter. The full form walks the global key list, so only
     * globally known names are removed. If one removal throws, names removed before it stay
     * removed.
     */
    private static void resetParam(String param, ConfigProvider object)
            throws ConfigUnknownParameterException {
        if (param != null) {
            object.removeConfigParameter(param);
            return;
        }
        Iterator globalOptions = ConfigStore.global.keys();
        while (globalOptions.hasNext()) {
            String name = (String) globalOptions.next();
            object.removeConfigParameter(name);
        }
    }
}
