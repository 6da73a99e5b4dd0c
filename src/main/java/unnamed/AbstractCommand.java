/*
 * Validation helpers for tag database commands: each check either returns true or sets a 401
 * pending reply on the given Response and returns false, so a command can run them in turn and
 * stop at the first failure. The two uniqueness checks scan the direct children of a parent
 * through CGateTagDatabase.findChildren.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.Vector;

public class AbstractCommand extends AbstractDbCommand {

    /**
     * True only for the exact, case-sensitive names Unit, Level, Network, Application and Group;
     * "unit" gives false, and a null argument throws NullPointerException.
     */
    protected static Boolean parseBoolean(String tagType) {

        if ((tagType.equals("Unit")) ||
                (tagType.equals("Level")) ||
                (tagType.equals("Network")) ||
                (tagType.equals("Application")) ||
                (tagType.equals("Group")))
            return true;
        else
            return false;
    }

   protected static Boolean validateElementAddress(String address, Response reply) {

        try {
            // The range is inclusive: "0" and "255" pass, "256" or "-1" get the range message, and
            // "abc" or " 12" fail parsing and get the number message.
            int numericAddress = Integer.parseInt(address);
            if (numericAddress < 0 || numericAddress > 255) {
                reply.setPendingReply(401, "Element address must be in the range of 0 to 255");
                return false;
              }
        }

        catch (NumberFormatException ne) {
            reply.setPendingReply(401, "Element address must be a number");
            return false;
        }

        return true;

    }

    protected static Boolean checkAddressUnused(CGateTagDatabase d, Object parent, String unitAddress, Response reply) {

        Vector siblings = d.findChildren(parent, null);

        for (Object p : siblings) {
            if (p instanceof TaggedCBusEntityType) {
                TaggedCBusEntityType o = (TaggedCBusEntityType) p;
                // Addresses match only as exact strings, so "7" and "07" count as different;
                // children that are not TaggedCBusEntityType are skipped.
                if (unitAddress.equals(o.getAddress())) {
                    reply.setPendingReply(401, "Element address in use");
                    return false;
                }
            }
        }

        return true;

    }

    protected static Boolean checkTagNameUnused(CGateTagDatabase d, Object parent, String tagName, Response reply) {

        Vector siblings = d.findChildren(parent, null);

        for (Object p : siblings) {
            if (p instanceof TaggedCBusEntityType) {
                TaggedCBusEntityType o = (TaggedCBusEntityType) p;
                // The comparison is case-sensitive, so "Kitchen" and "kitchen" do not clash.
                if (tagName.equals(o.getTagName())) {
                    reply.setPendingReply(401, "Element tagname in use");
                    return false;
                }
            }
        }

        return true;

    }
    
}
