/*
 * Runs when a project's active-sessions parameter is read. It purges stale registry entries, then
 * rebuilds the value as a comma-separated list of the access contexts still linked to this
 * project.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;

public final class ProjectSessionUpdater extends ParameterCallback
{
    private Project project;

    public ProjectSessionUpdater(Project project)
    {
        this.project = project;
    }

    @Override
    public final void onRead()
    {
        StringParameter activeSessions;

        activeSessions = project.accessContextLocksParameter;

        final Project thisProject = project;
        final ContextRegistry registry = ProjectRegistry.sessionActiveProjects;
        final ContextRegistry reg = registry;

        reg.purgeStale();

        String list = "";

        for
        (
            final Iterator it = reg.refs.iterator();
            it.hasNext();
        )
        {
            final ContextProjectRef ref;
            ref = (ContextProjectRef)it.next();

            // Projects are compared by identity, and entries whose context has been released are
            // skipped.
            if (ref.projectRef.get() == thisProject && ref.contextRef.get() != null)
            {
                final AccessContext ac = (AccessContext)ref.contextRef.get();
                // The reference comparison works because list stays the empty literal until first
                // appended, so commas fall only between entries.
                if (list != "")
                    list += ",";
                list += ac.toString();
            }
        }

        activeSessions.value = list;
    }
}
