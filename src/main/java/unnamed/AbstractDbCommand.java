/*
 * Base class for tag database commands that adds a shared 440 reply for when no tag database
 * exists.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;

public class AbstractDbCommand extends Command {
    
    protected static void replyNoTagDatabase(Response reply) {

        reply.setPendingReply(440, "There is no tag database to perform this operation on");
    }
    
}
