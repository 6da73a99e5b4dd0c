/*
 * Prints a configuration value for one target. The target is the caller's project for "project",
 * the global store for "global", or otherwise the single entity an address resolves to, which must
 * be a ConfigProvider. The parameter is then printed alone, or "*" prints every globally known
 * parameter that the target sets locally. Each value goes out as a 303 "name=value" reply, and
 * failures queue 400, 401, 408 or 440 replies instead. execute returns false on every path, so the
 * outcome reaches the caller only through the response.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <OBJECT>/<code>project</code>/<code>global</code> * | <CONFIG-PARAMETER>
 * Output a configuration value.
 */
public final class ConfigGetCommand extends Command {
    public ConfigGetCommand() {
        // Every config command in this group builds its access checker with level 4.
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

        ConfigProvider object = null;

        // If the principal has no project, object stays null and "project" itself falls through to
        // address resolution below.
        if (objectSpecifier.equals("project")) {
            String projectId = context.getPrincipal();

            try {
                object = ProjectRegistry.getProject(projectId);
            } catch (ProjectException e) {
                object = null;
            }
        }

        if (objectSpecifier.equals("global")) {
            object = ConfigStore.global;
        }

        // Address path. A syntax error gives 400; a missing entity or a parse error gives 401 with
        // the specifier attached.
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

            // The address must match exactly one entity: zero or several both give 440.
            if (events.events.size() == 0) {
                response.setPendingReply(440, "No object specified.");
                return false;
            }

            if (events.events.size() > 1) {
                response.setPendingReply(440, "Too many objects specified.");
                return false;
            }

            // Size is exactly 1 here, so the first element is the only one.
            Object o = events.events.elements().nextElement();

            if (!(o instanceof ConfigProvider)) {
                response.setPendingReply(440, "Not an object with config parameters.");
                return false;
            }

            object = (ConfigProvider) o;
        }

        // For "*", the global store's keys decide which names exist. Names the target lacks, or
        // has no local value for, are skipped, so inherited values are not printed.
        if (paramName.equals("*")) {
            Iterator allOpts = ConfigStore.global.keys();
            while (allOpts.hasNext()) {
                // Find any local value specification
                String option = (String) allOpts.next();
                ConfigItem opt = object.getConfigParameter(option);
                if (opt == null || !opt.hasLocalValue()) {
                    continue;
                }
                ConfigUtil.getConfigValue(option, null);

                // Output the current value.
                if (!opt.isObsolete()) {
                    // Obsolete options are left out of the listing without any error.
                    printParam(option, object, response);
                }
            }
        } else {
            // Single name: an unknown name and an obsolete one both give the same 408 text, so
            // obsolete options look missing.
            ConfigItem opt = object.getConfigParameter(paramName);
            if (opt == null) {
                response.setPendingReply(408, "config parameter not found");
                return false;
            }
            if (!opt.isObsolete()) {
                printParam(paramName, object, response);
            } else {
                response.setPendingReply(408, "config parameter not found");
            }
        }
        return false;
    }

    /**
     * Prints only names the global store contains; others give 408. With a target, its item's
     * value is used, and a null value prints as empty, e.g. "303 x=" for a parameter x with no
     * value. Without a target, the value comes from ConfigUtil.getConfigValue with the same empty
     * fallback.
     */
    private static void printParam(String param, ConfigProvider object, Response response) {
        if (!ConfigStore.global.contains(param)) {
            response.setPendingReply(408, "config parameter not found");
            return;
        }
        if (object != null) {
            ConfigItem option = object.getConfigParameter(param);

            if (option == null) {
                response.setPendingReply(408, "config parameter not found");
                return;
            }

            String value = option.value;
            if (value == null) {
                value = "";
            }

            response.setPendingReply(303, param + "=" + value);
        } else {

            String value = ConfigUtil.getConfigValue(param, null);
            if (value == null) {
                value = "";
            }

            response.setPendingReply(303, param + "=" + value);
        }
    }
}
