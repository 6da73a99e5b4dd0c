/*
 * Reads the arguments in a fixed order (object id, level, then an optional time and an optional
 * force word) and hands them as one text to the Ramp method of each object found. Any bad argument
 * ends execution before anything is invoked: a bad level or time sets reply 403 or 404 with the
 * text given, and other argument errors come through ArgException.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * RAMP &lt;object-id&gt; &lt;level&gt; [time] [force]: invokes the Ramp method of every group the id
 * resolves to. Needs access level 3.
 */
public class RampCommand2 extends Command
{
    public RampCommand2() {
        this.accessChecker = new AccessLevel(3);
        this.setHelp(new String[] { "syntax: RAMP <object-id> <level> [time] [force]", "Ramps the object to <level> in [time].", "<object-id> must resolve to a CBus Group.", "<level> is 0 to 255, or 0% to 100%.", "[time] is seconds, or a number followed by s or m (default 0).", "force also acts on protected groups." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        EntityList lookupObjects;
        String levelArg;
        int level;
        int time = 0;
        boolean force = false;
        try {
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, true, "auto");
            levelArg = this.requireString(Command.nextArgument(stringTokenizer), response, "<level>");
        }
        catch (Command.ArgException ex) {
            return false;
        }
        // A level that does not parse is answered with 403 and the text as given.
        try {
            level = AddressResolver.parseLevel(levelArg);
        }
        catch (NumberFormatException nfe) {
            response.setPendingReply(403, levelArg);
            return false;
        }
        // With no third token, time stays 0 and force stays false.
        String timeArg = Command.nextArgument(stringTokenizer);
        // The time may be left out before "force".
        if (timeArg != null && timeArg.equalsIgnoreCase("force")) {
            force = true;
        }
        else if (timeArg != null) {
            try {
                time = AddressResolver.parseTime(new StringTokenizer(timeArg), true);
            }
            catch (NumberFormatException nfe) {
                response.setPendingReply(404, timeArg);
                return false;
            }
            // Only after a time can a fourth token be the force option.
            try {
                force = this.matchOption(Command.nextArgument(stringTokenizer), response, "[force]", "force", true);
            }
            catch (Command.ArgException ex) {
                return false;
            }
        }
        // Any token left over ends the command before any group is ramped.
        try {
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            return false;
        }
        // With level 128, time 4 and force set, the argument text is "128 4 force"; without force
        // it is "128 4".
        DoCommand.invokeOnEach(lookupObjects, "Ramp", level + " " + time + (force ? " force" : ""), accessContext, response);
        return false;
    }
}
