/*
 * Sends one raw command string to each network that an address resolves to and reports the
 * network's reply. Of the resolved objects, only CBusNetwork instances are used. The command is
 * upper-cased and sent with retryOverride 0 and one expected reply line, and that line is queued
 * as 'Response=...' with code 300.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Sends a literal command string to a network.
 */
public final class SendCommand extends Command {
    /**
     * Level 5 access is needed to run this command.
     */
    public SendCommand() {
        accessChecker = new AccessLevel(5);
        setHelp(new String[] {
            "syntax: Send <network-id> <command>",
            "Sends the literal command <command> to the "+
            "network."
        });
    }

    /**
     * Main routine for this command processor.  Called by the
     * Command superclass to execute the command.
     */
    @Override
    public final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {

        String netAddress, rdn;
        int i;
        EntityList en;
        Enumeration e;

        /* Parse arguments */
        netAddress = nextArgument(arg);
        if (netAddress == null) {
            sendBadRequest(res);
            return false;
        }

        // The second argument is the command text; it is upper-cased before sending, so 'abc' goes
        // out as 'ABC'.
        rdn = nextArgument(arg);
        if (rdn == null) {
            sendBadRequest(res);
            return false;
        }

        /* Resolve the address specfications */
        new AddressResolver();
        try {
            en = AddressResolver.resolveAddress(ctx.getPrincipal(), netAddress, false, null);
        } catch(AddressParseException apex) {
            res.setPendingReply(401, apex.getMessage());
            return false;
        }
        if (en == null) {
            res.setPendingReply(401, null);
            return false;
        }
        // Both a null and an empty resolution get 401; a non-empty list that holds no networks
        // passes this check and yields no replies.
        if (en.events.size() <= 0) {
            res.setPendingReply(401, null);
            return false;
        }

        for (e=en.events.elements(); e.hasMoreElements();) {
            ManagedObject next = (ManagedObject) e.nextElement();
            if (!(next instanceof CBusNetwork)) {
                continue; 
            }
            CBusNetwork net = (CBusNetwork)next;
            MatchAllReply mar = new MatchAllReply(res.createResultInfo());
            mar.context = ctx.getTrace();
            mar.setNetwork(net);
            mar.setCommandString(rdn.toUpperCase());
            mar.setResponded(true);
            mar.retryOverride = 0;
            mar.setExpectedLines(1);

            try {
                mar.send();
            } catch (CBusCommandException cbce) {
                // A failed send gets 524, tagged with the network's signature, and the remaining
                // networks are still tried.
                res.setPendingReplyWithSignature(524, net.signature, "Command send error");
                continue;
            }

            for (i=0; i<1; i++) {
                String ln = mar.getLineText(i);
                res.setPendingReply(300, "Response=" + ln);
            }
        }

        return false;
    }
}
