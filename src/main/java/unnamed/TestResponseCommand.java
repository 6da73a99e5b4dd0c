/*
 * Resolves a network address and passes a response text to sendTextCommand on each CBusNetwork
 * found, so C-Gate processes it as if the network had sent it. Each network handled gets an ok
 * reply, and objects of other types are skipped. Missing arguments, an unparseable address, or a
 * resolution that is null or empty all end the command early.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class TestResponseCommand extends Command
{
    @Override
    public final boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        final String networkId;
        if ((networkId = Command.nextArgument(stringTokenizer)) == null) {
            this.sendBadRequest(response);
            return false;
        }
        final String responseText;
        if ((responseText = Command.nextArgument(stringTokenizer)) == null) {
            this.sendBadRequest(response);
            return false;
        }
        EntityList resolveAddress;
        try {
            // A parse error replies 401 with its message; a null result replies 401 alone.
            resolveAddress = new AddressResolver().resolveAddress(accessContext.getPrincipal(), networkId, false, null);
        }
        catch (AddressParseException ex) {
            response.setPendingReply(401, ex.getMessage());
            return false;
        }
        if (resolveAddress == null) {
            response.setPendingReply(401, null);
            return false;
        }
        // An address that resolves to nothing gets 401 as well, while a non-empty list with no
        // networks produces no reply.
        if (resolveAddress.events.size() <= 0) {
            response.setPendingReply(401, null);
            return false;
        }
        final Enumeration enumeration = resolveAddress.events.elements();
        while (enumeration.hasMoreElements()) {
            final ManagedObject managedObject = (ManagedObject)enumeration.nextElement();
            if (managedObject instanceof CBusNetwork) {
                final CBusNetwork cBusNetwork;
                (cBusNetwork = (CBusNetwork)managedObject).sendTextCommand(responseText, response.createResultInfo());
                this.sendOk(response);
            }
        }
        return false;
    }
    
    public TestResponseCommand() {
        // Access level 6, the highest among the commands shown here.
        this.accessChecker = new AccessLevel(6);
        this.setHelp(new String[] { "syntax: test_response <network-id> <response>", "Injects the response given to the network given to", "test C-Gate response processing" });
    }
}
