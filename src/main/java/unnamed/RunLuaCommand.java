/*
 * Handles LUA RUN. lua/main.lua is run through LuaScriptHolder, and its printed output is sent
 * between two dashed separator lines, followed by OK. An exception from compiling or running the
 * script becomes a 408 reply with its message.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class RunLuaCommand extends Command
{
    public RunLuaCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Run main.lua";

        setHelp(
               new String[]{"Syntax:  LUA RUN",
                            "Run the file main.lua."
                           }
               );
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        try
        {
            LuaScriptHolder holder = new LuaScriptHolder();
            String output = holder.runMainScript();
            response.sendLine("----------------------------------------");
            // The output is passed to sendLine whole, and nothing is sent until the script has
            // finished.
            response.sendLine(output);
            response.sendLine("----------------------------------------");
            sendOk(response);
        }
        catch (final Exception lse)
        {
            response.setPendingReply(408, "Exception in Lua: " + lse.getMessage());
        }
        return false;
    }
}
