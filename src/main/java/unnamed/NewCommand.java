/*
 * Handles NEW: parses a network id and an application number, then asks each resolved network for
 * that application with creation allowed. Each network gets its own reply, 200 with the object's
 * display name or 406. An argument error ends the command before any network is asked.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * NEW &lt;network-id&gt; &lt;application&gt;: creates the application object (0 to 255) on each network
 * the id resolves to, if it does not exist yet. A failure replies 406.
 */
public class NewCommand extends Command
{
    public NewCommand() {
        this.accessChecker = new AccessLevel(5);
        this.setHelp(new String[] { "syntax: NEW <network-id> <application>", "Creates the application object on the network.", "<application> is an application address from 0 to 255." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        List<CBusBaseNetwork> networks;
        int application;
        try {
            networks = this.resolveNetworks(Command.nextArgument(stringTokenizer), response, "<network-id>", accessContext);
            // The bounds 0 and 255 match the application range given in the help text.
            application = this.requireIntegerInRange(Command.nextArgument(stringTokenizer), response, "<application>", 0, 255);
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            return false;
        }
        // One pending reply is queued per network, so an id naming several networks yields several
        // reply lines.
        for (final CBusBaseNetwork network : networks) {
            // The true argument lets getApplication create the object; a null result marks only
            // that network with a 406, and the loop goes on to the rest.
            final CBusApplication created = network.getApplication(application, true);
            if (created == null) {
                response.setPendingReply(406, network.signature.getDisplayName() + " (no application " + application + ")");
            }
            else {
                response.setPendingReply(200, created.signature.getDisplayName());
            }
        }
        return false;
    }
}
