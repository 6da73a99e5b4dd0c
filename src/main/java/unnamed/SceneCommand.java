/*
 * Plays or records a named scene on a scene manager looked up by id. The first argument picks the
 * action ('play' or 'record', in any case), the second names the manager and the third the scene,
 * matched ignoring case. The matching scene is queued on the manager as a SceneAction with code 1
 * for play or 2 for record, and an OK reply follows the enqueue.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * SceneCommand implements the SCENE command, which plays or records
 * a named scene of a scene manager.
 */
public final class SceneCommand extends Command {
    /**
     * Level 3 access is needed to run this command.
     */
    public SceneCommand() {
        accessChecker = new AccessLevel(3);
    }

    /**
     * Main routine for the SCENE command
     */
    @Override
    public final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {
        SceneManager sm;

        /* Parse arguments */
        boolean result = false;
        boolean playNotRecord = false;
        String alo = nextArgument(arg);
        if (alo == null) {
            sendBadRequest(res);
            return false;
        } else if (alo.equalsIgnoreCase("play")) {
            playNotRecord = true;
        } else if (alo.equalsIgnoreCase("record")) {
            playNotRecord = false;
        } else {
            // An unknown action word gets 402, while every missing or unusable manager id or scene
            // name below gets 401.
            res.setPendingReply(402, null);
            return false;
        }
        String smId = nextArgument(arg);
        if (smId == null) {
            res.setPendingReply(401, null);
            return false;
        }
        ManagedObject smObj = ObjectRegistry.lookup(smId);
        if (smObj == null) {
            res.setPendingReply(401, null);
            return false;
        }
        // The id must name a SceneManager; any other registered object is rejected the same way as
        // an unknown id.
        if (!(smObj instanceof SceneManager)) {
            res.setPendingReply(401, null);
            return false;
        }
        sm = (SceneManager)smObj;
        String sceneName = nextArgument(arg);
        if (sceneName == null) {
            res.setPendingReply(401, null);
            return false;
        }

        /* Find the scene by name (case-insensitive) */
        CBusUnitInfo info = res.createResultInfo();
        // The first match wins, so if two scenes differ only in case, the one the enumeration
        // yields first is used.
        Scene2 scene = null;
        for (Enumeration e = sm.scenes.elements(); e.hasMoreElements();) {
            Scene2 candidate = (Scene2) e.nextElement();
            if (candidate.name.equalsIgnoreCase(sceneName)) {
                scene = candidate;
                break;
            }
        }

        /* Action 1 plays the scene, action 2 records it */
        if (scene == null) {
            result = false;
        } else if (playNotRecord) {
            sm.enqueue(new SceneAction(scene, 1, info));
            result = true;
        } else {
            sm.enqueue(new SceneAction(scene, 2, info));
            result = true;
        }
        // A name that matches no scene gives 407.
        if (result) {
            sendOk(res);
        } else {
            res.setPendingReply(407, null);
        }

        return false;
    }
}
