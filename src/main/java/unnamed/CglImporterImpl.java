/*
 * Converts in both directions between a project's C-Gate network model, together with its tag
 * database, and a CGL Root tree. exportRoot picks a local network through an AddressFilter and
 * keeps only the networks that findRoutableNetworks can reach from it. It copies their
 * applications, groups and levels into a NetworkTreeBuilder and adds the routes it discovers.
 * importRoot checks the CGL version, then walks the Root: it creates any missing applications and
 * groups in both models, and any missing levels in the tag model, logging each creation into an
 * ImportResult. Both directions share the cglVersion constant and findRoutableNetworks, and only
 * an export sets objectCount.
 */
package unnamed;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cgl.CglImportConfiguration;
import com.brinono.cgate.cgl.CglImportException;
import com.brinono.cgate.cgl.CglTransactionException;
import com.brinono.cgate.cgl.model.Root;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectNameInvalidException;
import com.brinono.cgate.project.ProjectNotLoadedException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.Network;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CglImporterImpl implements CglImporter {
    /**
     * Stamped on every exported Root and required, by exact string match, on every imported one,
     * so files this class writes pass its own validation.
     */
    private static String cglVersion;
    /**
     * Holds applications plus groups plus levels (not networks) from the latest export that
     * reached its summary; it stays null until then.
     */
    Integer objectCount;

    static {
        CglImporterImpl.cglVersion = "1.1";
    }

    /**
     * Trace lines go only to the system event log. Messages a caller should see go through
     * ImportResult.appendLog instead.
     */
    private static void log(final String text) {
        SysEvent.log(text);
    }

    /**
     * Builds a CGL Root from the named project's tag database. Any exception inside surfaces as a
     * CglException whose message starts with "Import failed.". This covers an unknown project, a
     * non-numeric tag address, or no network passing the filter.
     */
    @Override
    public final Root exportRoot(final String projectName, final AddressFilter addressFilter) throws CglException {
        try {
            final Project project = ProjectRegistry.getProject(projectName);
            // The builder's root collects the networks. Its network, application and group fields
            // track the current parent, so each nested loop adds children to the object just
            // created.
            final NetworkTreeBuilder networkTreeBuilder = new NetworkTreeBuilder();
            networkTreeBuilder.root.setCglVersion(CglImporterImpl.cglVersion);
            networkTreeBuilder.root.setCreatedBy("C-Gate " + Clock.getVersion());
            networkTreeBuilder.root.setCreatedTime(new Date());
            final CGateTagDatabase cgateTagDatabase = project.getTagDatabase();
            final com.brinono.cgate.tag.model.Project tagProject = cgateTagDatabase.getInstallation().getProject();
            // Every network that passes the filter overwrites these, so the last allowed one in
            // array order becomes local: with networks [254, 100] and both allowed, local is 100.
            // If none is allowed they stay null, and the intValue call below throws, ending the
            // export with a CglException.
            Integer localNetworkAddress = null;
            Network localNetwork = null;
            Network[] network;
            for (int length = (network = tagProject.getNetwork()).length, i = 0; i < length; ++i) {
                final Network tagNetwork = network[i];
                // Tag addresses are strings. parseInt throws on a non-numeric one, which aborts
                // the whole export.
                final int tagAddress = Integer.parseInt(tagNetwork.getAddress());
                if (addressFilter.isNetworkAllowed(tagAddress)) {
                    localNetworkAddress = tagAddress;
                    localNetwork = tagNetwork;
                }
            }
            networkTreeBuilder.root.setLocalNetwork(localNetworkAddress.intValue());
            // Only the local network and networks with a discovered path from it are exported. The
            // other networks are never checked against isNetworkAllowed, so a network the filter
            // rejects is still exported when it is routable.
            final List<String> routableNetworkAddresses = findRoutableNetworks(cgateTagDatabase, tagProject, localNetwork.getAddress());
            int exportedNetworkCount = 0;
            int exportedApplicationCount = 0;
            int exportedGroupCount = 0;
            int exportedLevelCount = 0;
            Network[] network2;
            for (int length2 = (network2 = tagProject.getNetwork()).length, j = 0; j < length2; ++j) {
                final Network tagNetwork = network2[j];
                if (routableNetworkAddresses.contains(tagNetwork.getAddress())) {
                    final int networkAddress = Integer.parseInt(tagNetwork.getAddress());
                    final String tagName = tagNetwork.getTagName();
                    final com.brinono.cgate.cgl.model.Network cglNetwork = new com.brinono.cgate.cgl.model.Network();
                    cglNetwork.setAddress(networkAddress);
                    cglNetwork.setName(tagName);
                    networkTreeBuilder.root.getNetworks().add(cglNetwork);
                    // Set before the application loop, so each application attaches to this
                    // network and addRoute later runs while it is still current.
                    networkTreeBuilder.network = cglNetwork;
                    ++exportedNetworkCount;
                    Application[] application;
                    for (int length3 = (application = tagNetwork.getApplication()).length, k = 0; k < length3; ++k) {
                        final Application tagApplication = application[k];
                        final int applicationAddress = Integer.parseInt(tagApplication.getAddress());
                        // Applications outside 0..254 are left out without any log line, as are
                        // those the filter rejects, and their groups and levels go with them.
                        if (applicationAddress >= 0 && applicationAddress <= 254 && addressFilter.isApplicationAllowed(applicationAddress)) {
                            final String applicationName = tagApplication.getTagName();
                            // The type code comes from ValueFilter.filterValue applied to the
                            // application address, which is parsed a second time here.
                            final int applicationType = applicationType(Integer.parseInt(tagApplication.getAddress()));
                            final com.brinono.cgate.cgl.model.Application cglApplication = new com.brinono.cgate.cgl.model.Application();
                            cglApplication.setAddress(applicationAddress);
                            cglApplication.setName(applicationName);
                            cglApplication.setType(applicationType);
                            networkTreeBuilder.network.getApplications().add(cglApplication);
                            networkTreeBuilder.application = cglApplication;
                            ++exportedApplicationCount;
                            Group[] group;
                            for (int length4 = (group = tagApplication.getGroup()).length, l = 0; l < length4; ++l) {
                                final Group tagGroup = group[l];
                                final int groupAddress = Integer.parseInt(tagGroup.getAddress());
                                // Groups outside 0..254 are left out together with their levels.
                                // Levels below accept the full 0..255 range.
                                if (groupAddress >= 0) {
                                    if (groupAddress > 254) {
                                        continue;
                                    }
                                    else {
                                        final String groupName = tagGroup.getTagName();
                                        final com.brinono.cgate.cgl.model.Group cglGroup = new com.brinono.cgate.cgl.model.Group();
                                        cglGroup.setAddress(groupAddress);
                                        cglGroup.setName(groupName);
                                        networkTreeBuilder.application.getGroups().add(cglGroup);
                                        // Made current so the level loop adds its levels to this
                                        // group.
                                        networkTreeBuilder.group = cglGroup;
                                        ++exportedGroupCount;
                                        Level[] level;
                                        for (int length5 = (level = tagGroup.getLevel()).length, n = 0; n < length5; ++n) {
                                            final Level tagLevel = level[n];
                                            final int levelAddress = Integer.parseInt(tagLevel.getAddress());
                                            if (levelAddress >= 0 && levelAddress <= 255) {
                                                final String levelName = tagLevel.getTagName();
                                                final com.brinono.cgate.cgl.model.Level cglLevel = new com.brinono.cgate.cgl.model.Level();
                                                cglLevel.setAddress(levelAddress);
                                                cglLevel.setName(levelName);
                                                networkTreeBuilder.group.getLevels().add(cglLevel);
                                                ++exportedLevelCount;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The local network gets no route. Every other exported network has its path
                    // recomputed here, and the route is added only when the path is non-null and
                    // non-empty. Path errors are printed to standard output, and the network stays
                    // exported without a route.
                    if (tagNetwork != localNetwork) {
                        final NetworkPathFinder networkPathFinder = new NetworkPathFinder(cgateTagDatabase);
                        try {
                            networkPathFinder.discoverPaths(localNetwork.getAddress(), tagNetwork.getAddress());
                            final List path = networkPathFinder.getPathUnits();
                            if (path != null && !path.isEmpty()) {
                                networkTreeBuilder.addRoute(path);
                            }
                        }
                        catch (PathDiscoverException e) {
                            System.out.println(e.getMessage());
                        }
                        catch (TagAddressException e) {
                            System.out.println(e.getMessage());
                        }
                    }
                }
            }
            // Networks are not counted: one network with 2 applications, 3 groups and 5 levels
            // gives 10.
            this.objectCount = exportedApplicationCount + exportedGroupCount + exportedLevelCount;
            final String message = String.format("Exported %d object(s) of %d network(s): %d application(s), %d group(s), %d level(s) ", this.objectCount, exportedNetworkCount, exportedApplicationCount, exportedGroupCount, exportedLevelCount);
            SysEvent.log(message);
            return networkTreeBuilder.root;
        }
        catch (Exception e) {
            throw new CglException("Import failed.  Exception: " + e.toString());
        }
    }

    /**
     * Returns addresses as strings: the local one first, then each other project network, in
     * project order, for which a fresh NetworkPathFinder finds a non-empty unit path from the
     * local address. A network whose discovery throws is printed to standard output and omitted. A
     * duplicate tag address is added only once. The local address is included even when no project
     * network has it.
     */
    private static List<String> findRoutableNetworks(final CGateTagDatabase cgateTagDatabase, final com.brinono.cgate.tag.model.Project tagProject, final String localNetworkAddress) {
        final List<String> routableNetworkAddresses = new ArrayList<String>();
        routableNetworkAddresses.add(localNetworkAddress);
        Network[] network;
        for (int length = (network = tagProject.getNetwork()).length, i = 0; i < length; ++i) {
            final Network tagNetwork = network[i];
            if (!tagNetwork.getAddress().equals(localNetworkAddress)) {
                final NetworkPathFinder networkPathFinder = new NetworkPathFinder(cgateTagDatabase);
                try {
                    networkPathFinder.discoverPaths(localNetworkAddress, tagNetwork.getAddress());
                    final List path = networkPathFinder.getPathUnits();
                    if (!routableNetworkAddresses.contains(tagNetwork.getAddress()) && !path.isEmpty()) {
                        routableNetworkAddresses.add(tagNetwork.getAddress());
                    }
                }
                catch (PathDiscoverException e) {
                    System.out.println(e.getMessage());
                }
                catch (TagAddressException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        return routableNetworkAddresses;
    }

    /**
     * Plain delegation: the CGL type code depends only on the application address.
     */
    private static int applicationType(final int applicationAddress) {
        return ValueFilter.filterValue(applicationAddress);
    }

    /**
     * Validates the Root, then applies it to the project. A version error becomes a CglException.
     * A CglImportException, raised for skipped networks, passes through with its partial
     * ImportResult. Any other failure, including the IllegalArgumentException thrown under ERROR
     * behaviour, becomes a CglTransactionException.
     */
    @Override
    public final ImportResult importRoot(final String projectName, final Root cglRoot, final CglImportConfiguration importConfiguration) {
        try {
            final ImportResult importResult = new ImportResult(cglRoot);
            log("CglFile.importRoot()");
            try {
                this.validateRoot(cglRoot);
            }
            catch (Exception e) {
                throw new CglException("Validation failed.  Exception: " + e.toString());
            }
            try {
                this.importRootToCgateAndTagModel(projectName, cglRoot, importConfiguration, importResult);
            }
            catch (CglImportException e) {
                throw e;
            }
            catch (Exception e) {
                throw new CglTransactionException("Import failed.  Exception: " + e.toString());
            }
            return importResult;
        }
        catch (Throwable thrown) {
            // This catch also covers the CglException built above, so callers receive these
            // checked exceptions directly rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts only a Root whose version string equals cglVersion exactly; for example, "1.10" and
     * "1.1 " are both rejected.
     */
    private void validateRoot(final Root cglRoot) {
        log("CglFile.validateRoot()");
        if (!cglRoot.getCglVersion().equals(CglImporterImpl.cglVersion)) {
            throw new IllegalArgumentException("Unsupported CGL version.");
        }
    }

    /**
     * Matches each CGL object to existing C-Gate and tag objects by numeric address, creates
     * whatever is missing, and appends one log line per created object. Processing continues past
     * skipped networks, so everything importable is applied before the final CglImportException
     * reports the skips. Nothing in this method undoes earlier changes.
     */
    private void importRootToCgateAndTagModel(final String projectName, final Root cglRoot, final CglImportConfiguration importConfiguration, final ImportResult importResult) throws CglException, ProjectNameInvalidException, ProjectNotLoadedException {
        log("CglFile.importRootToCgateAndTagModel()");
        final Project cgateProject = ProjectRegistry.getProject(projectName);
        final CGateTagDatabase cgateTagDatabase = cgateProject.getTagDatabase();
        final com.brinono.cgate.tag.model.Project tagProject = cgateTagDatabase.getInstallation().getProject();
        final List<Integer> allCglNetworkAddresses = new ArrayList<Integer>();
        // The routability check starts from the local network declared in the file, not from one
        // chosen in the project.
        final String assignedLocalNetworkAddress = Integer.toString(cglRoot.getLocalNetwork());
        allCglNetworkAddresses.add(cglRoot.getLocalNetwork());
        for (final com.brinono.cgate.cgl.model.Network cglNetwork : cglRoot.getNetworks()) {
            if (!allCglNetworkAddresses.contains(cglNetwork.getAddress())) {
                allCglNetworkAddresses.add(cglNetwork.getAddress());
            }
        }
        final List<String> routableNetworkAddresses = findRoutableNetworks(cgateTagDatabase, tagProject, assignedLocalNetworkAddress);
        // Counts every network in the file, skipped ones included, and is used only in the
        // summary.
        int cglNetworkTotal = cglRoot.getNetworks().size();
        int skippedNetworkCount = 0;
        int createdApplicationCount = 0;
        int createdGroupCount = 0;
        int createdLevelCount = 0;
        importResult.appendLog("Importing routable networks from local Network " + assignedLocalNetworkAddress + " ...");
        for (final com.brinono.cgate.cgl.model.Network cglNetwork : cglRoot.getNetworks()) {
            log("CglFile.importRootToCgateAndTagModel() - cglNetwork " + cglNetwork.getAddress());
            if (cglNetwork == null) {
                throw new CglException("Network is null.");
            }
            // Networks accept 0..255. The non-short-circuit | gives the same result as || here,
            // since both sides are plain comparisons.
            if (cglNetwork.getAddress() < 0 | cglNetwork.getAddress() > 255) {
                throw new CglException("Invalid address " + cglNetwork.getAddress() + " for network '" + cglNetwork.getName() + "'.");
            }
            // A network must exist in both the C-Gate project and the tag database; this importer
            // never creates networks.
            CBusBaseNetwork cgateBaseNetwork = findCgateNetwork(cgateProject, cglNetwork.getAddress());
            Network tagNetwork = findTagNetwork(tagProject, cglNetwork.getAddress());
            // ERROR aborts the whole import, and SKIP counts the network and moves on to the next
            // one. Any other behaviour leaves the switch, and processing goes on to the
            // routability check.
            if (cgateBaseNetwork == null || tagNetwork == null) {
                switch (importConfiguration.createBehaviour) {
                    case ERROR: {
                        throw new IllegalArgumentException("Network " + cglNetwork.getAddress() + " does not exist. Please create it and try the import again.");
                    }
                    case SKIP: {
                        importResult.appendLog("SKIPPED - Network " + cglNetwork.getAddress() + " does not exist. Please create it and try the import again.");
                        ++skippedNetworkCount;
                        continue;
                    }
                }
            }
            // A network that exists but has no path from the local one is governed by the same
            // behaviour setting. Under any value other than ERROR or SKIP, the else branch is not
            // taken, so the network is passed over without being counted as skipped.
            if (!routableNetworkAddresses.contains(Integer.toString(cglNetwork.getAddress()))) {
                final String startMessage = String.format("SKIPPED - Network %s is not routable to the local network (%s)", cglNetwork.getAddress(), assignedLocalNetworkAddress);
                final String message = String.format("        - Please create network %d and try the import again with this route: ", cglNetwork.getAddress());
                // The suggested route starts at the file's local network and appends each route
                // step from the file: local 254 with route [1, 5] prints "254 - 1 - 5".
                String lastLine = Integer.toString(cglRoot.getLocalNetwork());
                if (!cglNetwork.getRoute().isEmpty()) {
                    for (final Integer routeStep : cglNetwork.getRoute()) {
                        lastLine = lastLine + " - " + routeStep;
                    }
                }
                switch (importConfiguration.createBehaviour) {
                    case ERROR: {
                        throw new IllegalArgumentException(startMessage + " " + message + " " + lastLine);
                    }
                    case SKIP: {
                        importResult.appendLog(startMessage);
                        importResult.appendLog(message);
                        importResult.appendLog("          " + lastLine);
                        ++skippedNetworkCount;
                        continue;
                    }
                }
            }
            else {
                importResult.appendLog("Importing Network " + cglNetwork.getAddress());
                for (final com.brinono.cgate.cgl.model.Application cglApplication : cglNetwork.getApplications()) {
                    log("CglFile.importRootToCgateAndTagModel() - cglApplication " + cglApplication.getAddress());
                    if (cglApplication == null) {
                        throw new CglException("Application is null.");
                    }
                    if (cglApplication.getAddress() < 0 | cglApplication.getAddress() > 255) {
                        throw new CglException("Invalid address " + cglApplication.getAddress() + " for application '" + cglApplication.getName() + "'.");
                    }
                    // One flag per object, so an application missing from both models is counted
                    // once, not twice.
                    boolean newObjectCreated = false;
                    // A missing application is always created as a lighting application, whatever
                    // its address. It is stored in the network's array at the index equal to its
                    // address.
                    CBusApplication cgateApplication = findCgateApplication(cgateBaseNetwork, cglApplication.getAddress());
                    if (cgateApplication == null) {
                        log("CglFile.importRootToCgateAndTagModel() - cgateApplication created");
                        cgateApplication = new CBusLightingApplication(cgateBaseNetwork, cglApplication.getAddress(), cglApplication.getName(), "");
                        cgateBaseNetwork.getApplications()[cglApplication.getAddress()] = cgateApplication;
                        newObjectCreated = true;
                    }
                    Application tagApplication = findTagApplication(tagNetwork, cglApplication.getAddress());
                    if (tagApplication == null) {
                        log("CglFile.importRootToCgateAndTagModel() - tagApplication created");
                        tagApplication = new Application();
                        tagApplication.setAddress(String.valueOf(cglApplication.getAddress()));
                        tagApplication.setTagName(cglApplication.getName());
                        tagNetwork.addApplication(tagApplication);
                        newObjectCreated = true;
                    }
                    if (newObjectCreated) {
                        importResult.appendLog("  Created new application " + cglNetwork.getAddress() + "/" + cglApplication.getAddress() + " ('" + cglApplication.getName() + "')");
                        ++createdApplicationCount;
                    }
                    // Only lighting applications carry groups here. The groups of an existing
                    // application of any other type are ignored without a log line.
                    if (!(cgateApplication instanceof CBusLightingApplication)) {
                        continue;
                    }
                    log("CglFile.importRootToCgateAndTagModel() - Lighting type application");
                    for (final com.brinono.cgate.cgl.model.Group cglGroup : cglApplication.getGroups()) {
                        log("CglFile.importRootToCgateAndTagModel() - cglGroup " + cglGroup.getAddress());
                        if (cglGroup == null) {
                            throw new CglException("Group is null.");
                        }
                        // Groups accept 0..255 on import, while export writes only 0..254.
                        if (cglGroup.getAddress() < 0 | cglGroup.getAddress() > 255) {
                            throw new CglException("Invalid address " + cglGroup.getAddress() + " for group '" + cglGroup.getName() + "'.");
                        }
                        newObjectCreated = false;
                        // A new group goes into the groups array at the index equal to its
                        // address. findCgateGroup scans the whole array comparing getIndex, so the
                        // lookup does not depend on that position.
                        ApplicationGroup cgateGroup = findCgateGroup((CBusLightingApplication) cgateApplication, cglGroup.getAddress());
                        if (cgateGroup == null) {
                            log("CglFile.importRootToCgateAndTagModel() - cgateGroup created");
                            cgateGroup = new ApplicationGroup(cglGroup.getAddress(), cgateApplication);
                            ((CBusLightingApplication) cgateApplication).groups[cglGroup.getAddress()] = cgateGroup;
                            newObjectCreated = true;
                        }
                        Group tagGroup = findTagGroup(tagApplication, cglGroup.getAddress());
                        if (tagGroup == null) {
                            log("CglFile.importRootToCgateAndTagModel() - tagGroup created");
                            tagGroup = new Group();
                            tagGroup.setAddress(String.valueOf(cglGroup.getAddress()));
                            tagGroup.setTagName(cglGroup.getName());
                            tagApplication.addGroup(tagGroup);
                            newObjectCreated = true;
                        }
                        if (newObjectCreated) {
                            importResult.appendLog("    Created new group " + cglNetwork.getAddress() + "/" + cglApplication.getAddress() + "/" + cglGroup.getAddress() + " ('" + cglGroup.getName() + "')");
                            ++createdGroupCount;
                        }
                        // Levels exist only in the tag model; no C-Gate object is created for
                        // them.
                        for (final com.brinono.cgate.cgl.model.Level cglLevel : cglGroup.getLevels()) {
                            log("CglFile.importRootToCgateAndTagModel() - cglLevel " + cglLevel.getAddress());
                            if (cglLevel == null) {
                                throw new CglException("Level is null.");
                            }
                            if (cglLevel.getAddress() < 0 | cglLevel.getAddress() > 255) {
                                throw new CglException("Invalid address " + cglLevel.getAddress() + " for level '" + cglLevel.getName() + "'.");
                            }
                            newObjectCreated = false;
                            Level tagLevel = findTagLevel(tagGroup, cglLevel.getAddress());
                            if (tagLevel == null) {
                                log("CglFile.importRootToCgateAndTagModel() - tagLevel created");
                                tagLevel = new Level();
                                tagLevel.setAddress(String.valueOf(cglLevel.getAddress()));
                                tagLevel.setTagName(cglLevel.getName());
                                // A new level's value is its own address string, so level 128 gets
                                // the value "128".
                                tagLevel.setValue(tagLevel.getAddress());
                                tagGroup.addLevel(tagLevel);
                                newObjectCreated = true;
                            }
                            if (!newObjectCreated) {
                                continue;
                            }
                            importResult.appendLog("      Created new level " + cglNetwork.getAddress() + "/" + cglApplication.getAddress() + "/" + cglGroup.getAddress() + "/" + cglLevel.getAddress() + " ('" + cglLevel.getName() + "')");
                            ++createdLevelCount;
                        }
                    }
                }
            }
        }
        // Only newly created objects are counted, so objects already present in both models add
        // nothing, while the network figure is the file total.
        final String message2 = String.format("Imported %d object(s) of %d network(s): %d application(s), %d group(s), %d level(s) ", createdApplicationCount + createdGroupCount + createdLevelCount, cglNetworkTotal, createdApplicationCount, createdGroupCount, createdLevelCount);
        importResult.appendLog(message2);
        // Thrown after the summary is logged, so the caller gets the complete log through the
        // exception. Because the check comes last, every other network has already been applied.
        if (skippedNetworkCount > 0) {
            final String exceptionMessage = String.format("CGL import not completed: Skipped %d network(s). ", skippedNetworkCount);
            importResult.appendLog(exceptionMessage);
            throw new CglImportException(exceptionMessage, importResult);
        }
    }

    /**
     * Returns the first network whose number equals the address, or null. Integer.valueOf(...) ==
     * int unboxes, so the comparison is numeric rather than by reference.
     */
    private static CBusBaseNetwork findCgateNetwork(final Project project, final int cglAddress) {
        for (final CBusBaseNetwork cgateNetwork : project.getNetworks()) {
            if (Integer.valueOf(cgateNetwork.networkNumber) == cglAddress) {
                return cgateNetwork;
            }
        }
        return null;
    }

    /**
     * Scans every slot, skipping null entries, and matches on the unit address rather than on the
     * slot index.
     */
    private static CBusApplication findCgateApplication(final CBusBaseNetwork cglNetwork, final int cglAddress) {
        final CBusApplication[] applications = cglNetwork.getApplications();
        for (int length = applications.length, i = 0; i < length; ++i) {
            final CBusApplication cgateApplication = applications[i];
            if (cgateApplication != null && Integer.valueOf(cgateApplication.getUnitAddress()) == cglAddress) {
                return cgateApplication;
            }
        }
        return null;
    }

    /**
     * The same scan over the lighting application's groups, matched by getIndex.
     */
    private static ApplicationGroup findCgateGroup(final CBusLightingApplication cbusLightingApplication, final int cglAddress) {
        final ApplicationGroup[] groups;
        for (int length = (groups = cbusLightingApplication.groups).length, i = 0; i < length; ++i) {
            final ApplicationGroup cgateGroup = groups[i];
            if (cgateGroup != null && cgateGroup.getIndex() == cglAddress) {
                return cgateGroup;
            }
        }
        return null;
    }

    /**
     * The tag finders parse each address with Integer.valueOf, so a non-numeric tag address throws
     * NumberFormatException, which importRoot reports as a CglTransactionException. Each finder
     * returns the first match, or null.
     */
    private static Network findTagNetwork(final com.brinono.cgate.tag.model.Project tagProject, final int cglAddress) {
        Network[] network;
        for (int length = (network = tagProject.getNetwork()).length, i = 0; i < length; ++i) {
            final Network tagNetwork = network[i];
            if (Integer.valueOf(tagNetwork.getAddress()) == cglAddress) {
                return tagNetwork;
            }
        }
        return null;
    }

    /**
     * Returns the first tag application on the network with that address, or null.
     */
    private static Application findTagApplication(final Network tagNetwork, final int cglAddress) {
        Application[] application;
        for (int length = (application = tagNetwork.getApplication()).length, i = 0; i < length; ++i) {
            final Application tagApplication = application[i];
            if (Integer.valueOf(tagApplication.getAddress()) == cglAddress) {
                return tagApplication;
            }
        }
        return null;
    }

    private static Group findTagGroup(final Application tagApplication, final int cglAddress) {
        Group[] group;
        for (int length = (group = tagApplication.getGroup()).length, i = 0; i < length; ++i) {
            final Group tagGroup = group[i];
            if (Integer.valueOf(tagGroup.getAddress()) == cglAddress) {
                return tagGroup;
            }
        }
        return null;
    }

    private static Level findTagLevel(final Group tagGroup, final int cglAddress) {
        Level[] level;
        for (int length = (level = tagGroup.getLevel()).length, i = 0; i < length; ++i) {
            final Level tagLevel = level[i];
            if (Integer.valueOf(tagLevel.getAddress()) == cglAddress) {
                return tagLevel;
            }
        }
        return null;
    }

    /**
     * Returns the count from the latest export that reached its summary, or null if none has on
     * this instance.
     */
    public final Integer getObjectCount() {
        return this.objectCount;
    }

    // Rethrows checked exceptions that the interface method does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
