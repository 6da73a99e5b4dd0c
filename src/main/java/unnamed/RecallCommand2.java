/*
 * Reads a run of bytes from each addressed unit and prints them. Arguments are an address, a start
 * block (decimal, or hexadecimal after '$') and an optional count that defaults to 1. The last
 * byte must not pass 255, and the count must be 1 to 8. For each resolved object that is a
 * CBusUnit, a status read is built and sent, and the values come back as one line of
 * '$hex(decimal)' pairs. Objects of other types are skipped without a reply.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class RecallCommand2 extends Command {
    /**
     * Level 5 access is needed to run this command.
     */
    public RecallCommand2() {
        accessChecker = new AccessLevel(5);
    }

    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {
        String addrStr;
        int block;
        int count = 1;
        EntityList en = null;
        Enumeration e;

        /* Parse common arguments */
        addrStr = nextArgument(arg);
        if (addrStr == null) {
            sendBadRequest(res);
            return false;
        }
        String blockStr = nextArgument(arg);
        if (blockStr == null) {
            sendBadRequest(res);
            return false;
        }
        int radix = 10;
        // A leading '$' switches to base 16, so '$1F' and '31' both give block 31.
        if (blockStr.startsWith("$")) {
            radix = 16;
            blockStr = blockStr.substring(1);
        }
        try {
            block = Integer.parseInt(blockStr, radix);
        } catch (NumberFormatException nfe) {
            sendBadRequest(res);
            return false;
        }
        String countStr = nextArgument(arg);
        if (countStr == null) {
            count = 1;
        } else {
            try {
                count = Integer.parseInt(countStr);
            } catch (NumberFormatException nfe) {
                sendBadRequest(res);
                return false;
            }
        }
        // Example: block 250 with count 8 ends at 257 and is rejected with 405, while block 248
        // with count 8 ends at 255 and passes.
        if (block+count-1 > 255 || block < 0 || count > 8 || count <= 0) {
            res.setPendingReply(405, null);
            return false;
        }

        /* Resolve the address specfications */
        new AddressResolver();
        try {
            en = AddressResolver.resolveAddress(ctx.getPrincipal(), addrStr, false, null);
        } catch(AddressParseException apex) {
            res.setPendingReply(401, apex.getMessage());
            return false;
        }
        // A null list gets 401; an empty list passes this check and simply produces no replies.
        if (en == null) {
            res.setPendingReply(401, null);
            return false;
        }

        e = en.events.elements();
        while(e.hasMoreElements()) {
            ManagedObject agg = (ManagedObject) e.nextElement();
            if (agg instanceof CBusUnit) {
                CBusUnit u = (CBusUnit)agg;
                ReadStatusCommand sc = new ReadStatusCommand();
                sc.context = ctx.getTrace();
                sc.setNetwork(u.getNetwork());
                // The read covers count bytes starting at block on this unit's address, is sent on
                // the unit's own network and carries the caller's trace context.
                sc.buildRead(u.getAddress(), block, count);
                try {
                    // A send failure is replied with the unit's signature, and the loop moves on
                    // to the next unit.
                    sc.send();
                } catch (CBusCommandException cbce) {
                    cbce.describe();
                    res.setPendingReplyWithSignature(401, u.signature, cbce.getMessage());
                    continue;
                }
                int[] by = sc.getValues(block, count);
                if (by == null) {
                    res.setPendingReplyWithSignature(522, u.signature, "Could not recall bytes");
                    continue;
                }
                // This line is written directly rather than queued. The separator after 300 is '-'
                // while more objects follow and ' ' on the last one, which marks continuation
                // lines.
                StringBuffer sb = new StringBuffer("300");
                sb.append(e.hasMoreElements() ? '-' : ' ');
                sb.append(u.signature.getDisplayName());
                sb.append(": recall=");
                for (int i=0; i<count; i++) {
                    sb.append("$");
                    sb.append(Integer.toString(by[i], 16));
                    sb.append("(");
                    sb.append(Integer.toString(by[i], 10));
                    sb.append("),");
                }
                // Each value adds a trailing comma, which is cut off here; for values 31 and 5 the
                // line ends 'recall=$1f(31),$5(5)'.
                res.sendLine(sb.toString().substring(0,sb.length()-1));
            }
        }

        return false;
    }
}
