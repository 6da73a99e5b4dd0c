package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.lang.ref.WeakReference;

/**
 * Records that an access context holds a project. Both are held weakly, so a closed session or a
 * dropped project does not stay alive through this record.
 */
public final class ContextProjectRef {

    public final WeakReference<AccessContext> contextRef;
    public final WeakReference<Project> projectRef;

    public ContextProjectRef(AccessContext context, Project project) {
        // Weak references only, so this record alone keeps neither object reachable.
        contextRef = new WeakReference<AccessContext>(context);
        projectRef = new WeakReference<Project>(project);
    }

    /**
     * True while both referents are still reachable.
     */
    public final boolean isLive() {
        // Once a referent is collected the record never becomes live again, so purgeStale may drop
        // it.
        return contextRef.get() != null && projectRef.get() != null;
    }
}
