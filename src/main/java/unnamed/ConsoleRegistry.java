/*
 * Keeps a static list of open sessions, added and removed by Console.run, so commands can list
 * them or tag one. The list is created lazily by whichever method first finds it null.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

public final class ConsoleRegistry {
    /**
     * Null until first use; every method creates it when it finds it null.
     */
    private static Vector<Console> sessions = null;

    public static void register(Console sess) {
    	if (sessions == null) sessions = new Vector<Console>();
    	// The contains check keeps a session from being listed twice.
    	if (!sessions.contains(sess)) sessions.add(sess);
    }

    public static void unregister(Console sess) {
    	if (sessions == null)
                sessions = new Vector<Console>();
    	else sessions.remove(sess);
    }

    /**
     * Sets one 300 reply per session and 500 only when the list was never created. An existing but
     * empty list sets no reply.
     */
    public static void listSessions(Response response) {
        String detail = null;
        if (sessions == null) {
            response.setPendingReply(500, "no session found");
            sessions = new Vector<Console>();
            return;
        }
        // A copy is walked: sessions opening or closing meanwhile would end the walk with an error.
        for (Console session : new Vector<Console>(sessions)) {
            detail = "sessionID=" + session.signature.getPath();
            if (session.socket != null) {
                detail += " origin=" + session.socket.getInetAddress() + ":" + session.socket.getPort();
            }
            else {
                detail += " origin=internal";
            }
            if (session.startTime != null) {
                DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
                detail += " from=" + df.format(session.startTime);
            }
            if (session.tag != null) {
                detail += " tag=" + session.tag;
            }
            response.setPendingReply(300, detail);
        }
    }

    /**
     * Tags the first session whose path matches and has no tag yet. An existing tag is never
     * overwritten, so tagging an already tagged session returns false.
     */
    public static boolean tagSession(String sessionId, String aTag) {
        if (sessions == null) {
            sessions = new Vector<Console>();
            return false;
        }
        if (sessionId == null)
            return false;

        for (Console session : sessions) {
            // get the ID for this session
            if (sessionId.equals(session.signature.getPath())) {
                if (session.tag == null) {
                    // mark this session
                    session.tag = aTag;
                    return true;
                }
            }
        }
        return false;
    }
}
