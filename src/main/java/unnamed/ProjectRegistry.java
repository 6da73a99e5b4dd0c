package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.project.ProjectNameInvalidException;
import com.brinono.cgate.project.ProjectNotLoadedException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

// ProjectRegistry: keeps the loaded projects, keyed by upper-cased project
// name, and loads, starts, stops and releases them. Its thread starts the
// projects listed in project.start and then periodically asks every network
// to log its state.
public final class ProjectRegistry extends ConfigurableComponent implements Runnable {
    private static String defaultProjectName = "system";
    // Registry of loaded projects, keyed by upper-cased project name.
    private static Hashtable<String, Project> projects = new Hashtable<String, Project>();
    private static Project currentProject = null;

    // The default project name (from the project.default setting).
    private static String currentProjectName = null;
    // The raw value of the project.start configuration setting.
    private static String startProjectNames = null;
    // Cached access context used when starting projects on behalf of the server.
    private static AccessContext startupAccessContext = null;

    // sessionActiveProjects: tracks which access contexts hold each loaded project.
    public static ContextRegistry sessionActiveProjects = new ContextRegistry();
    // networkStateInterval is the interval (in seconds) between network
    // state reports. A value of 0 disables them.
    // Read from the "network.state-interval" config setting at run() time.
    static int networkStateInterval = 0;
    // networkStateIntervalSetting is a Parameter that allows the interval
    // to be read and changed at runtime.
    IntParameter networkStateIntervalSetting = new IntParameter("NetStateInterval",
            "The interval between network status being output as an event",
            2, 3,
            new StateIntervalBinding(this),
            0, 0, Integer.MAX_VALUE);

    // Constructor: registers the state interval parameter and registers
    // itself in the ObjectRegistry under "projects".
    public ProjectRegistry() {
        properties.register(networkStateIntervalSetting);
        ObjectRegistry.register("projects", this);
        signature.assign("projects", null, false);
    }

    // run: the background thread loop for ProjectRegistry.
    // On startup it reads the project.default, project.start, and
    // network.state-interval configuration settings, then loads and starts
    // each project listed in project.start.
    // The main loop asks all networks to log their state every
    // networkStateInterval seconds, forever.
    @Override
    public final void run() {
        // Project names are upper-cased so they match the registry keys. The default "system"
        // becomes "SYSTEM".
        currentProjectName = ConfigUtil.getConfigValue("project.default", "system").toUpperCase();
        // An empty default gives no tokens, so no project is started.
        startProjectNames = ConfigUtil.getConfigValue("project.start", "").toUpperCase();
        {
            // A non-numeric value falls back to 0. A negative value also disables reports, because
            // the loop only reports when the interval is above 0.
            try {
                // Get state interval config.
                networkStateInterval = Integer.parseInt(ConfigUtil.getConfigValue("network.state-interval", "0"));
            } catch (NumberFormatException ex) {
                // Bad value.
                networkStateInterval = 0;
            }
        }
        // loadAndStartProjects
        {
            if (startProjectNames != null) {
                if (startupAccessContext == null) {
                    // Lazy init the access context used for startup loading.
                    startupAccessContext = new AccessContext(4);
                }
                // Names are split on whitespace, so "HOME  OFFICE" yields HOME and OFFICE. A
                // failing project is logged and does not stop the rest of the list.
                StringTokenizer tz = new StringTokenizer(startProjectNames);
                // Iterate the configured project names.
                while (tz.hasMoreTokens()) {
                    String projectName = tz.nextToken();
                    // Load and start the project.
                    loadAndStartProject(projectName, startupAccessContext);
                }
            }
        }
        // Starting at 0 makes the first report happen on the first pass in which the interval is
        // above 0.
        long nextStateReport = 0;
        // nextStateReport: the system time (ms) for the next report.
        while (true) {
            if (networkStateInterval > 0) {
                // If periodic state reports are enabled...
                long now = System.currentTimeMillis();
                // The due time only moves when a report is made. An interval changed at runtime
                // therefore applies after the next report, and re-enabling from 0 reports at once.
                // With 30 seconds the next report is due 30000 ms later. The long cast keeps
                // Integer.MAX_VALUE * 1000 from overflowing int.
                if (now >= nextStateReport) {
                    // If the next report time has been reached...
                    pollNetworkStates();
                    // Advance the next report time by the configured interval.
                    nextStateReport = now + ((long) networkStateInterval) * 1000;
                }
            }
            try {
                // The 500 ms sleep sets the polling granularity, so a report can lag by up to
                // about half a second. Interrupts are swallowed, so this loop never exits.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // Ignore.
            }
        }
    }

    // pollNetworkStates: asks every known network to log its state.
    // Called from run() when networkStateInterval > 0.
    private static void pollNetworkStates() {
        // getAllNetworks returns a new list, so this loop does not walk the projects' own lists.
        // Null entries are skipped.
        for (CBusBaseNetwork network : getAllNetworks()) {
            if (network != null) {
                network.logDescription();
            }
        }
    }

    // reloadSettings: re-reads the project.default, project.start, and
    // network.state-interval config values without restarting any projects
    // or networks.
    private static void reloadSettings() {
        // Uses the same parsing and fallbacks as run(). No project is loaded or started here.
        currentProjectName = ConfigUtil.getConfigValue("project.default", "system").toUpperCase();
        startProjectNames = ConfigUtil.getConfigValue("project.start", "").toUpperCase();
        try {
            // Get state update interval.
            networkStateInterval = Integer.parseInt(ConfigUtil.getConfigValue("network.state-interval", "0"));
        } catch (NumberFormatException ex) {
            // Bad value.
            networkStateInterval = 0;
        }
    }

    // startConfiguredProjects: loads and starts all projects listed in
    // project.start.
    private void startConfiguredProjects() {
        // loadAndStartProjects
        {
            if (startProjectNames == null) {
                return;
            }
            if (startupAccessContext == null) {
                // Lazy init the access context used for startup loading.
                startupAccessContext = new AccessContext(4);
            }
            StringTokenizer tz = new StringTokenizer(startProjectNames);
            // Iterate the configured project names.
            while (tz.hasMoreTokens()) {
                String projectName = tz.nextToken();
                AccessContext context = startupAccessContext;
                // Load the project.
                String normalizedName = projectName.toUpperCase();
                // benign=true skips the in-use check, so the startup context is always recorded.
                // If loading fails, the error is logged as 861 and the start is still attempted.
                try {
                    loadProject(normalizedName, context, true, false);
                } catch (ProjectException ex) {
                    if (normalizedName.equals("system")) {
                        // Put a project from the project store in the registry.
                        try {
                            ProjectStore ps = RepositoryManager.getInstance().current;
                            Project emptyProject = ps.getProject(normalizedName);
                            projects.put("system".toUpperCase(), emptyProject);
                        } catch (ProjectException loadEx) {
                            // Ignore.
                        }
                    }
                    SysEvent.log(4, 861,
                            this.signature, "Unable to load project: " + normalizedName +
                            " (" + ex.getMessage() + ")");
                }

                // Starting a project that failed to load raises a ProjectException, which is
                // logged as 862.
                try {
                    // Start the project.
                    startProject(normalizedName);
                } catch (ProjectException ex) {
                    SysEvent.log(4, 862,
                            this.signature, "Unable to start project: " + normalizedName +
                            " (" + ex.getMessage() + ")");
                }
            }
        }
    }

    // loadAndStartProject: loads a single named project followed by
    // starting it. Used by the run() startup path.
    private void loadAndStartProject(String projectName, AccessContext context) {
        String normalizedName = projectName.toUpperCase();
        // Same sequence as startConfiguredProjects: load with benign=true, log 861 on failure,
        // then always attempt the start.
        try {
            loadProject(normalizedName, context, true, false);
        } catch (ProjectException ex) {
            if (normalizedName.equals("system")) {
                try {
                    ProjectStore ps = RepositoryManager.getInstance().current;
                    Project emptyProject = ps.getProject(normalizedName);
                    projects.put("system".toUpperCase(), emptyProject);
                } catch (ProjectException loadEx) {
                    // Ignore.
                }
            }
            SysEvent.log(4, 861,
                    this.signature, "Unable to load project: " + normalizedName +
                    " (" + ex.getMessage() + ")");
        }

        try {
            startProject(normalizedName);
        } catch (ProjectException ex) {
            SysEvent.log(4, 862,
                    this.signature, "Unable to start project: " + normalizedName +
                    " (" + ex.getMessage() + ")");
        }
    }

    // Start the specified project:
    public static void startProject(String name) throws ProjectNameInvalidException, ProjectNotLoadedException {
        // Names are upper-cased so that start and stop lookups ignore case.
        name = name.toUpperCase();
        Project project = getProject(name);
        if (project == null) {
            throw new ProjectNameInvalidException("Project not found");
        }
        project.start();
    }

    // Stop the specified project:
    public static void stopProject(String name) throws ProjectNameInvalidException, ProjectNotLoadedException {
        name = name.toUpperCase();
        Project project = getProject(name);
        if (project == null) {
            throw new ProjectNameInvalidException("Project not found");
        }
        project.stop();
    }

    // loadProject: loads a project into memory but does not start it.
    // benign=true skips the in-use check; verbose=true makes an in-use
    // project an error.
    public static void loadProject(String name, AccessContext context, boolean benign, boolean verbose) throws ProjectException {
        name = name.toUpperCase();
        Project project = null;
        try {
            // A not-loaded lookup leaves project null, so the project is fetched from the store
            // below. Only an invalid name aborts the load.
            project = getProject(name);
        } catch (ProjectNameInvalidException ex) {
            throw new ProjectException("Invalid project name");
        } catch (ProjectException e2ignore) {
        }
        // An already loaded project that is held by another context is not fetched again when
        // benign is false. The caller's context is still recorded as a holder. verbose decides
        // between throwing and a silent return.
        if (project != null && ProjectRegistry.sessionActiveProjects.isInUseByOther(project, null) && !benign) {
            // If the project is already in use we shouldn't be loading it again:
            ProjectRegistry.sessionActiveProjects.add(context, project);
            if (verbose) {
                throw new ProjectException("Project already loaded.");
            }
            return;
        }
        ProjectStore ps = RepositoryManager.getInstance().current;
        if (project == null) {
            project = ps.getProject(name);
        }
        if (project == null) {
            throw new ProjectException("Unable to create project");
        }
        // The project is added to the store on every load, even when it was already loaded.
        ps.addProject(project);
        // An existing registry entry is kept, so the first loaded instance stays registered.
        if (!projects.containsKey(name.toUpperCase())) {
            projects.put(name.toUpperCase(), project);
            // Add it to our project map.
        }
        // Every path that reaches here records the caller's context as a holder.
        ProjectRegistry.sessionActiveProjects.add(context, project);
    }

    // Remove the given loaded project from the project store:
    public static void unloadProject(String name) throws ProjectException {
        name = name.toUpperCase();
        Project project = getProject(name);
        if (project == null) {
            throw new ProjectNameInvalidException("Project not found");
        }
        // This only removes the project from the store. It stays in the registry map and is not
        // shut down.
        ProjectStore ps = RepositoryManager.getInstance().current;
        ps.removeProject(project);
    }

    // Release/destroy the named project in the list of loaded projects:
    public static void closeProject(String name) throws ProjectException {
        name = name.toUpperCase();
        Project project = getProject(name);
        // A null context with benign=true means the project is always shut down, whatever other
        // sessions hold it.
        releaseProjectForSession(project, null, true, false);
    }

    // Similar to closeProject but pass context and handle security in case of shared projects
    // between sessions.
    public static void releaseProjectByName(String name, AccessContext context, boolean benign, boolean verbose) throws ProjectException {
        name = name.toUpperCase();
        Project project = getProject(name);
        releaseProjectForSession(project, context, benign, verbose);
    }

    // Release/destroy the given project, removing it from the list of loaded projects:
    public static void releaseProject(Project project) throws ProjectException {
        releaseProjectForSession(project, null, true, false);
    }

    // Release/destroy the given project, removing it from the list of loaded projects:
    private static void releaseProjectForSession(Project project, AccessContext context, boolean benign, boolean verbose) throws ProjectException {
        if (project == null) {
            throw new ProjectException("No project");
        }
        // The caller's hold is dropped, but the project keeps running for the other holders.
        if (project != null && ProjectRegistry.sessionActiveProjects.isInUseByOther(project, context) && !benign) {
            // If the project is already in use we shouldn't be closing it:
            ProjectRegistry.sessionActiveProjects.remove(context, project);
            if (verbose) {
                throw new ProjectException("Project is in use by another session.");
            }
            return;
        }
        // The project is shut down first. It is then removed from the map under its upper-cased
        // name3, unregistered, and the context's hold is dropped.
        project.shutdown();
        projects.remove(project.name3.toUpperCase());
        ObjectRegistry.unregister(project);
        ProjectRegistry.sessionActiveProjects.remove(context, project);
    }

    // deleteProject: stops the project, removes all its networks, releases
    // it and passes its name on to the project store.
    public static void deleteProject(String name) throws ProjectException {
        // Stop the project first (ignoring errors).
        try {
            // stopProject upper-cases the name itself, so the raw name is passed.
            stopProject(name);
        } catch (ProjectException ignore) {
            // May already be stopped; proceed anyway.
        }

        name = name.toUpperCase();
        // Unregister and remove all networks associated with the project.
        Project project = getProject(name);
        if (project != null && project.getNetworkManager() != null) {
            DebugLogger vNet = project.getNetworkManager();
            // Removing through the iterator keeps the loop valid while networks are deleted.
            // Observers are notified only after a network is gone from both the map and the list.
            Iterator<CBusBaseNetwork> it = vNet.networks.iterator();
            while (it.hasNext()) {
                CBusBaseNetwork network = (CBusBaseNetwork) it.next();
                if (network != null) {
                    // Remove from name map first, then remove from the list.
                    vNet.networksByName.remove(network.networkNumber);
                    it.remove();

                    SysEvent.log(5, 743,
                            network.signature, "Network deleted");
                    vNet.notifyNetworkObservers(network);
                }
            }
        }

        // Release the project locally.
        closeProject(name);

        // Finally pass the name to the project store.
        RepositoryManager repoMgr = RepositoryManager.getInstance();
        ProjectStore ps = repoMgr.current;
        ps.hasSubscription(name, null);

    }

    // getProject: get a loaded project by name.
    public static Project getProject(String name) throws ProjectNameInvalidException, ProjectNotLoadedException {
        // This method never returns null. An empty or unnormalisable name throws
        // ProjectNameInvalidException, and an unknown name throws ProjectNotLoadedException.
        if (name == null || name.isEmpty()) {
            // No project name specified
            throw new ProjectNameInvalidException("No project specified");
        }
        String projectName = NameUtils.normalizeProjectName(name);
        // Validate the project name:
        if (projectName == null) {
            throw new ProjectNameInvalidException("Invalid project name");
        }
        Project project = projects.get(projectName);
        if (project == null) {
            throw new ProjectNotLoadedException("Project not found");
        }
        return project;
    }

    // listProjectNames: returns the project names known to the project store
    private static ArrayList<String> listProjectNames() {
        // Store errors yield an empty list instead of an exception.
        try {
            RepositoryManager repoMgr = RepositoryManager.getInstance();
            ProjectStore ps = repoMgr.current;
            return ps.getProjectNames();
        } catch (ProjectException ex) {
        }
        return new ArrayList<String>();
    }

    // getActiveProjectName: returns the project name configured by "project.default"
    public static String getActiveProjectName() {
        return currentProjectName;
    }

    // getProjectNames: returns an array of currently loaded project names
    public static String[] getProjectNames() {
        // The result is a sorted snapshot, so {OFFICE, HOME} gives [HOME, OFFICE].
        TreeSet<String> ts = new TreeSet<String>(projects.keySet());
        Object[] str = (Object[]) ts.toArray();
        String array[] = new String[str.length];
        for (int i = 0; i < str.length; i++) {
            array[i] = (String) str[i];
        }
        return array;
    }


    // getProjectInfos: returns the list of project names currently loaded,
    // associated with their states.
    public static LoadedProject[] getProjectInfos() {
        Vector<LoadedProject> infos = new Vector<LoadedProject>();

        TreeSet<String> ts = new TreeSet<String>(projects.keySet());
        Object[] str = (Object[]) ts.toArray();
        for (int i = 0; i < str.length; i++) {
            String name = (String) str[i];
            // Entries removed after the snapshot was taken are skipped.
            Project project = projects.get(name.toUpperCase());
            if (project != null) {
                // state3 is used as an index into Project.STATE_NAMES.
                infos.add(new LoadedProject(project.name3, Project.STATE_NAMES[project.state3]));
            }
        }

        LoadedProject[] items = new LoadedProject[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            items[i] = (LoadedProject) infos.get(i);
        }
        return items;
    }

    // countProjectNetworks: returns the sum of the running network counts
    // of all loaded projects
    private static int countProjectNetworks() {
        int num = 0;
        for (Enumeration<Project> e = projects.elements(); e.hasMoreElements();) {
            Project project = (Project) e.nextElement();
            num += project.countRunningNetworks();
        }
        return num;
    }

    // createProject: adds a new project with the given name.
    public static synchronized void createProject(String name) throws ProjectException {
        name = name.toUpperCase();
        addProject(name);
    }

    // createTemporaryProject: creates a new project named namePrefix followed
    // by the first number from 1 to 999 that gives a project that does not
    // exist yet.
    public static synchronized Project createTemporaryProject(String namePrefix) throws ProjectNameInvalidException, ProjectNotLoadedException {
        // For prefix "tmp" this tries TMP1, then TMP2, and so on up to TMP999. Any
        // ProjectException from addProject moves on to the next number.
        namePrefix = namePrefix.toUpperCase();
        int i = 1;
        Project newProject = null;
        while (newProject == null) {
            if (i > 999) {
                throw new ProjectNotLoadedException("Unable to create temporary project");
            }
            // Construct the new project name.
            String name = namePrefix + i;
            String projectName = NameUtils.normalizeProjectName(name);
            if (projectName == null) {
                throw new ProjectNameInvalidException("Bad project name");
            }
            try {
                addProject(projectName);
            } catch (ProjectException ex) {
                // Project exists. Go for next number:
                i++;
                continue;
            }
            // The project is read back under the upper-cased name that addProject stored it under.
            newProject = (Project) projects.get(projectName.toUpperCase());
            if (newProject == null) {
                throw new ProjectNotLoadedException("Project not found");
            }
        }
        return newProject;
    }

    // addProject: creates the named project from the project store and adds
    // it to the registry.
    private static synchronized void addProject(String name) throws ProjectException {
        // Check if the project which we want to add already exists.
        Project project = (Project) projects.get(name);
        if (project != null) {
            throw new ProjectException("Project already exists");
        }
        RepositoryManager repoMgr = RepositoryManager.getInstance();
        ProjectStore ps = repoMgr.current;
        project = ps.getProject(name);
        // If put replaced an entry, the earlier project is restored, so an existing project is
        // never overwritten.
        Object replace = projects.put(name, project);
        if (replace != null) {
            projects.put(name, (Project) replace);
            throw new ProjectException("Project already exists");
        }
        // The tag database is set up only after the registry entry is in place.
        project.initTagDatabase();
    }

    // getAllNetworks: returns a list of all networks currently known
    public static List<CBusBaseNetwork> getAllNetworks() {
        ArrayList<CBusBaseNetwork> netList = new ArrayList<CBusBaseNetwork>();
        // Add the networks in all projects.
        for (Enumeration<Project> e = projects.elements(); e.hasMoreElements();) {
            // Iterate through each project:
            Project project = (Project) e.nextElement();
            // And its list of networks:
            netList.addAll(project.getNetworkList());
        }
        return netList;
    }

    // getStateInterval: returns the network state report interval (seconds).
    private static int getStateInterval() {
        return networkStateInterval;
    }

    // setStateInterval: sets the network state report interval directly.
    private static void setStateInterval(int seconds) {
        networkStateInterval = seconds;
    }

    // reportNetworkStatus: calls closeNetwork on every known network,
    // ignoring failures. The response is not used.
    public static void reportNetworkStatus(Response resp) {
        List<CBusBaseNetwork> netList = getAllNetworks();
        if (netList.size() > 0) {
            Iterator<CBusBaseNetwork> i = netList.iterator();
            while (i.hasNext()) {
                CBusBaseNetwork network = (CBusBaseNetwork) i.next();
                try {
                    // A failure on one network does not stop the loop over the remaining networks.
                    network.closeNetwork((ResponseListener) null);
                } catch (CBusNetworkException ex) {
                    // Ignore.
                }
            }
        }
    }
}
