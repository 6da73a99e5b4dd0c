/*
 * Implements a session command with three forms. No arguments reports this session's name as a 300
 * reply, ALL lists sessions through ConsoleRegistry, and TAG <name...> asks ConsoleRegistry to tag
 * this session. The session is identified by the access context's name property, and any other
 * first word gives 400.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class SessionTagCommand extends Command
{
    public SessionTagCommand()
    {
        super();
        accessChecker = new AccessLevel(3);
    }

    @Override
    protected final boolean execute(AccessContext accessContext, StringTokenizer arguments, Response response)
    {
        if (arguments == null || !arguments.hasMoreTokens())
        {
            response.setPendingReply(300, "sessionID=" + accessContext.getProperty("name"));
        } else
        {
            String str = arguments.nextToken();

            if (str.equalsIgnoreCase("all"))
            {
                ConsoleRegistry.listSessions(response);
            } else if (str.equalsIgnoreCase("tag"))
            {
                if (!arguments.hasMoreTokens())
                {
                    response.setPendingReply(400, "tag name not supplied");
                } else
                {
                    String tagName = arguments.nextToken();

                    // The remaining tokens are rejoined with single spaces, so the original
                    // spacing between words is not kept.
                    while (arguments.hasMoreTokens())
                    {
                        tagName += " " + arguments.nextToken();
                    }
                    String sessionName = accessContext.getProperty("name");

                    if (ConsoleRegistry.tagSession(sessionName, tagName))
                    {
                        sendOk(response);
                    } else
                    {
                        // A false result from tagSession is reported as an existing tag, with 408.
                        response.setPendingReply(408, "tag name has already been set");
                    }
                }
            } else
            {
                response.setPendingReply(400, null);
            }
        }
        return false;
    }
}
