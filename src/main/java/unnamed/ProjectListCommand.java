/*
 * Lists the projects held in ProjectRegistry, one 123 reply per entry using its toString text; the
 * command takes no arguments.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectListCommand
    extends ProjectCommand
{

    public ProjectListCommand()
    {
        super();
        name = "Return a list of loaded projects on the C-Gate Server";
        setHelp(new String[] {
            "syntax: PROJECT LIST", "List loaded projects in the C-Gate Server memory. These may be", "actively running or not."
        });
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response)
    {
        String arg = null;
        if(args != null && args.hasMoreTokens())
            arg = args.nextToken();
        // Any argument, even a single one, makes the command fail with a 400 reply.
        if(arg != null)
        {
            response.setPendingReply(400, null);
            return false;
        }
        LoadedProject plist[] = ProjectRegistry.getProjectInfos();
        // With no entries the 124 reply is set and the loop below runs zero times, so no early
        // return is needed.
        if(plist.length == 0)
            response.setPendingReply(124, "no projects found");
        for(int i = 0; i < plist.length; i++)
            response.setPendingReply(123, plist[i].toString());

        return false;
    }
}
