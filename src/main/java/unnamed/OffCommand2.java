/*
 * Handles OFF: resolves the object id, passing true and "auto" to lookupObjects, reads an optional
 * force word and rejects extra tokens. It then hands every resolved object to
 * DoCommand.invokeOnEach with the method name Off. An argument error stops it before anything is
 * invoked.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * OFF &lt;object-id&gt; [force]: invokes the Off method of every group the id resolves to.
 * Needs access level 3.
 */
public class OffCommand2 extends Command
{
    public OffCommand2() {
        this.accessChecker = new AccessLevel(3);
        this.setHelp(new String[] { "syntax: OFF <object-id> [force]", "Turns the object off (level zero).", "<object-id> must resolve to a CBus Group.", "force also acts on protected groups." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        EntityList lookupObjects;
        boolean force;
        try {
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, true, "auto");
            force = this.matchOption(Command.nextArgument(stringTokenizer), response, "[force]", "force", true);
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            return false;
        }
        // A matched force word becomes the argument string "force" for Off; otherwise an empty
        // string is passed.
        DoCommand.invokeOnEach(lookupObjects, "Off", force ? "force" : "", accessContext, response);
        return false;
    }
}
