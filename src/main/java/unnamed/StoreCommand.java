/*
 * Sends a unit command carrying a value and up to eight data bytes to every CBusUnit that an
 * address resolves to, setting a reply for each unit. The arguments are an address, a value and
 * optional bytes, each decimal or hexadecimal with a "$" prefix. The command is refused with 420
 * unless the config setting allow-recall-write is "yes", compared ignoring case, with "yes" as the
 * default when it is absent.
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

public final class StoreCommand extends Command
{
    @Override
    protected final boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        int valueRadix = 10;
        final int[] data = new int[8];
        if (!ConfigUtil.getConfigValue("allow-recall-write", "yes").equalsIgnoreCase("yes")) {
            response.setPendingReply(420, null);
            return false;
        }
        final String nextArgument;
        if ((nextArgument = Command.nextArgument(stringTokenizer)) == null) {
            this.sendBadRequest(response);
            return false;
        }
        String substring;
        if ((substring = Command.nextArgument(stringTokenizer)) == null) {
            this.sendBadRequest(response);
            return false;
        }
        // "$1F" parses in base 16 to 31; a bare "$" leaves an empty string, which fails parsing
        // and gets a bad request.
        if (substring.startsWith("$")) {
            valueRadix = 16;
            substring = substring.substring(1);
        }
        int value;
        try {
            value = Integer.parseInt(substring, valueRadix);
        }
        catch (NumberFormatException ex) {
            this.sendBadRequest(response);
            return false;
        }
        int i = 0;
        // At most eight bytes are read; further tokens stay unread and are ignored. i ends as the
        // count of bytes passed on, and unused slots of data stay 0.
        while (stringTokenizer.hasMoreTokens() && i < 8) {
            // a '$' prefix marks a hexadecimal byte
            int dataRadix = 10;
            String nextToken;
            if ((nextToken = stringTokenizer.nextToken()) == null) {
                this.sendBadRequest(response);
                return false;
            }
            if (nextToken.startsWith("$")) {
                dataRadix = 16;
                nextToken = nextToken.substring(1);
            }
            try {
                data[i] = Integer.parseInt(nextToken, dataRadix);
                // Each byte must be 0 to 255, so "$100" (256) is rejected.
                if (data[i] < 0 || data[i] > 255) {
                    this.sendBadRequest(response);
                    return false;
                }
            }
            catch (NumberFormatException ex) {
                this.sendBadRequest(response);
                return false;
            }
            ++i;
        }
        // The value range is checked only after every byte has parsed, so a bad byte reports bad
        // request even when the value is also out of range; a value outside 0 to 255 gets 405.
        if (value > 255 || value < 0) {
            response.setPendingReply(405, null);
            return false;
        }
        EntityList resolveAddress;
        try {
            // A parse error replies 401 with its message, and a null result replies 401 alone.
            resolveAddress = new AddressResolver().resolveAddress(accessContext.getPrincipal(), nextArgument, false, null);
        }
        catch (AddressParseException ex) {
            response.setPendingReply(401, ex.getMessage());
            return false;
        }
        if (resolveAddress == null) {
            response.setPendingReply(401, null);
            return false;
        }
        final Enumeration enumeration = resolveAddress.events.elements();
        while (enumeration.hasMoreElements()) {
            final ManagedObject managedObject = (ManagedObject)enumeration.nextElement();
            // Resolved objects that are not CBusUnit are skipped without any reply, so a list with
            // no units produces no reply.
            if (managedObject instanceof CBusUnit) {
                final CBusUnit cBusUnit = (CBusUnit)managedObject;
                final UnitCommand unitCommand;
                (unitCommand = new UnitCommand()).context = accessContext.getTrace();
                unitCommand.setNetwork(cBusUnit.getNetwork());
                unitCommand.sendCommandWithData(cBusUnit.getUnitAddress(), value, value, data, i);
                // A send failure is logged and reported for that unit only, and the loop moves on
                // to the next unit.
                try {
                    unitCommand.send();
                }
                catch (CBusCommandException ex) {
                    ex.log();
                    response.setPendingReplyWithSignature(401, null, cBusUnit.signature.getDisplayName());
                    continue;
                }
                // No completion gives 522 "No response received", and isFound gives 522 "Negative
                // Acknowledge response received". Only a unit passing both checks is logged
                // through EventLogger and gets 200.
                if (!unitCommand.isComplete()) {
                    response.setPendingReplyWithSignature(522, null, cBusUnit.signature.getDisplayName() + ": No response received");
                    continue;
                }
                if (unitCommand.isFound()) {
                    response.setPendingReplyWithSignature(522, null, cBusUnit.signature.getDisplayName() + ": Negative Acknowledge response received");
                    continue;
                }
                EventLogger.logUnit(cBusUnit.signature);
                response.setPendingReplyWithSignature(200, null, cBusUnit.signature.getDisplayName());
            }
        }
        return false;
    }
    
    public StoreCommand() {
        // Access level 5.
        this.accessChecker = new AccessLevel(5);
    }
}
