/*
 * Sets one configuration parameter on a target chosen as in the get command: the caller's project
 * for "project", the global store for "global", otherwise the single ConfigProvider an address
 * resolves to. The new value is whatever readRemainder returns from the remaining arguments. The
 * name must exist in the global store and must not be obsolete, whatever the target. The write
 * itself is done by the target's setConfigValue, and success gives an OK reply. execute returns
 * false on every path.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.StringTokenizer;

/**
 * <OBJECT>/<code>project</code>/<code>global</code> <CONFIG-PARAMETER> <VALUE>
 * Set a configuration parameter to a specific value.
 */
public final class ConfigSetCommand extends Command {
    public ConfigSetCommand() {
        accessChecker = new AccessLevel(4);
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
        if (!args.hasMoreTokens()) {
            sendMissingParameter(response, "<object>");
            return false;
        }

        String objectSpecifier = args.nextToken();

        if (!args.hasMoreTokens()) {
            sendMissingParameter(response, "<config-parameter>");
            return false;
        }

        String paramName = args.nextToken();
        // Read before the target is resolved, since the tokenizer is consumed in order.
        String value = readRemainder(args);

        ConfigProvider object = null;

        // A missing project leaves object null, so "project" falls through to address resolution.
        if (objectSpecifier.equals("project")) {
            String projectId = context.getPrincipal();

            try {
                object = ProjectRegistry.getProject(projectId);
            } catch (ProjectException e) {
                object = null;
            }
        }

        // "global" always selects the global store, replacing any earlier choice.
        if (objectSpecifier.equals("global")) {
            object = ConfigStore.global;
        }

        // Resolution errors map to 400 for syntax and 401 for missing or unparsable addresses; the
        // address must name exactly one config-capable entity, or 440 is sent.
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

            Object o = events.events.elements().nextElement();

            if (!(o instanceof ConfigProvider)) {
                response.setPendingReply(440, "Not an object with config parameters.");
                return false;
            }

            object = (ConfigProvider) o;
        }

        /*
         * Prevent to set an obsolete parameter.
         */
        try {
            // Validation goes through the global store even for a project or device target. An
            // unknown name throws ConfigException and gives 408 "not found".
            ConfigItem configItem = ConfigStore.global.getItem(paramName);
            if (configItem.isObsolete()) {
                response.setPendingReply(408, "Can't set an obsolete option.");
                return false;
            }
        } catch (ConfigException e) {
            response.setPendingReply(408, "config parameter not found");
            return false;
        }

        try {
            // sendOk runs only if setConfigValue returned normally; otherwise its ConfigException
            // message is sent with 408.
            object.setConfigValue(paramName, value);
            sendOk(response);
        } catch (ConfigException e) {
            response.setPendingReply(408, e.getMessage());
        }
        return false;
    }
}
