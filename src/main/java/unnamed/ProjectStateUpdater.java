/*
 * On read, copies the network manager's network names into the networks parameter, and leaves it
 * unchanged when there is no manager.
 */
package unnamed;

import com.brinono.cgate.project.Project;

/**
 * Task to inspect current project state
 */
public final class ProjectStateUpdater extends ParameterCallback
{
    private Project project;

    public ProjectStateUpdater(Project project)
    {
        this.project = project;
    }

    @Override
    public final void onRead()
    {
        if (project.networkManager == null)
            return;

        project.networksParameter.value = project.networkManager.getNetworkNames();
    }
}
