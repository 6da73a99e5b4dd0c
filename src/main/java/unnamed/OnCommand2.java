/*
 * Handles ON: resolves the object id, passing true and "auto" to lookupObjects, reads an optional
 * force word and rejects extra tokens. It then hands every resolved object to
 * DoCommand.invokeOnEach with the method name On. An argument error stops it before anything is
 * invoked.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * ON &lt;object-id&gt; [force]: invokes the On method of every group the id resolves to.
 * Needs access level 3.
 */
public class OnCommand2 extends Command
{
    public OnCommand2() {
        this.accessChecker = new AccessLevel(3);
        this.setHelp(new String[] { "syntax: ON <object-id> [force]", "Turns the object on (maximum level).", "<object-id> must resolve to a CBus Group.", "force also acts on protected groups." });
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
        // A matched force word becomes the argument string "force" for On; otherwise an empty
        // string is passed.
        DoCommand.invokeOnEach(lookupObjects, "On", force ? "force" : "", accessContext, response);
        return false;
    }
}
