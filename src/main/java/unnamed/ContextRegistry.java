package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks which access contexts (sessions) hold each loaded project.
 */
public final class ContextRegistry {

    /**
     * One entry per (context, project) pair. Readers may iterate it while other threads change it.
     */
    public final List<ContextProjectRef> refs = new CopyOnWriteArrayList<ContextProjectRef>();

    /**
     * Records that the context holds the project. A pair already recorded is not added twice.
     */
    public final synchronized void add(AccessContext context, Project project) {
        // The duplicate check and the add share one lock, so two threads cannot record one pair
        // twice.
        for (ContextProjectRef ref : refs) {
            // Compared by identity. A collected referent reads as null and never matches a live
            // argument.
            if (ref.contextRef.get() == context && ref.projectRef.get() == project)
                return;
        }
        refs.add(new ContextProjectRef(context, project));
    }

    /**
     * Drops the context's hold on the project.
     */
    public final synchronized void remove(AccessContext context, Project project) {
        for (ContextProjectRef ref : refs) {
            // The CopyOnWriteArrayList iterator walks a snapshot, so removing inside the loop
            // throws no ConcurrentModificationException. Every matching entry goes.
            if (ref.contextRef.get() == context && ref.projectRef.get() == project)
                refs.remove(ref);
        }
    }

    /**
     * True when a live context other than the given one holds the project. With a null context any
     * live holder counts.
     */
    public final boolean isInUseByOther(Project project, AccessContext context) {
        // Not synchronized. It reads a snapshot, so a concurrent add or remove may not be seen.
        for (ContextProjectRef ref : refs) {
            AccessContext holder = ref.contextRef.get();
            // Entries whose context was collected never count, even before purgeStale removes
            // them.
            if (ref.projectRef.get() == project && holder != null && holder != context)
                return true;
        }
        return false;
    }

    /**
     * Removes the entries whose context or project has been collected.
     */
    public final synchronized void purgeStale() {
        for (ContextProjectRef ref : refs) {
            if (!ref.isLive())
                refs.remove(ref);
        }
    }
}
