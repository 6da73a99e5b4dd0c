/*
 * Command holding only an access checker at level 2 and a private check that returns false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;

final class DisabledCommand extends Command
{
    private static boolean isLocked()
    {
        return false;
    }
    
    DisabledCommand()
    {
        this.accessChecker = new AccessLevel(2);
    }
}
