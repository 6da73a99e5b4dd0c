/*
 * Tag component that finds each project's tag database and answers address lookups against it. run
 * registers the component under "tag" in ObjectRegistry, as an AddressResolver and as the
 * ObjectSignature name formatter, creates the tag command objects and a LearnDiffTagUpdater, then
 * sets state 1 and then 3. Every lookup first picks a database with resolveDatabase, normalizes
 * the address with CGateTagDatabase.normalizePath and reads database.addressIndex, where a usable
 * entry is a LabeledPair carrying the tagged entity as its second element.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

public final class TagDatabaseRegistry extends ConfigurableComponent
    implements Resolver, StringResolver, Runnable {
    
    private String                          name4;
    
    private static ObjectSignature          tagSignature = null;
    
    private LearnDiffTagUpdater             database;
    
    public TagDatabaseRegistry() {
        
        super();
        
        signature.assign("tag", null, false);
        // The signature is static and set in the constructor. getTagSignature() therefore returns
        // null until an instance exists, and the latest instance wins.
        tagSignature = signature;
        
    }
    
    // Runnable implementation
    public final void run() {
        
        // This is the same ObjectRegistry that getProjectDatabase searches for Project entries.
        ObjectRegistry.register("tag", this);
        
        AddressResolver.addResolver(this);
        
        // The object signature generator looks up Tag objects
        ObjectSignature.setNameFormatter(this);
        
        // Create the tag commands
        instantiateModules();
        
        new LearnDiffTagUpdater();
        
        setState(1);
        
        setState(3);
        
    } // run
    
    private static void instantiateModules() {
        
        LoadCommand       load       = new LoadCommand();
        SaveCommand       save       = new SaveCommand();
        
        DbCreateCommand   dbCreate   = new DbCreateCommand();
        DbGetCommand      dbGet      = new DbGetCommand();
        GetXmlCommand     getXml     = new GetXmlCommand();
        GetMetaCommand    getMeta    = new GetMetaCommand();
        NewProjectCommand newProject = new NewProjectCommand();
        SetCommand2       _set       = new SetCommand2();
        DbAddCommand      dbAdd      = new DbAddCommand();
        DbValidateCommand dbValidate = new DbValidateCommand();
        DbUpdateCommand   dbUpdate   = new DbUpdateCommand();
        DbVerifyCommand   dbVerify   = new DbVerifyCommand();
        DbDeleteCommand  dbDelete    = new DbDeleteCommand();
        DbSetXmlCommand  dbSetXml    = new DbSetXmlCommand();
        DbCopyCommand         dbCopy         = new DbCopyCommand();
            
        RenameNetworkCommand2 renameNetwork  = new RenameNetworkCommand2();
        
        DbCreateNetCommand    dbCreateNet    = new DbCreateNetCommand();
        NetworkPathCommand    networkPath    = new NetworkPathCommand();
        DbTagListCommand      dbTagList      = new DbTagListCommand();
        
        DbAddSafeCommand      dbAddSafe      = new DbAddSafeCommand();
        DbSetCommand          dbSet          = new DbSetCommand();
        RenameNetworkSafeCommand renameNetworkSafe = new RenameNetworkSafeCommand();
        DbCopySafeCommand     dbCopySafe     = new DbCopySafeCommand();
        
    } // instantiateModules
    
    private static String[] findEntries(String path, String project) {
        
        CGateTagDatabase database;
        
        if ((database = resolveDatabase(path, project)) == null)
            
            return null;
        
        // Identical to resolve: it makes the same database choice and then returns the tag
        // addresses for project.
        return database.getTagAddresses(project);
        
    }
    
    // Resolver implementation
    public final String[] resolve(String path, String project) {
        
        CGateTagDatabase database;
        
        // The arguments swap roles here. project fills resolveDatabase's buildingUnit slot and is
        // used when it starts with "//"; otherwise path serves as the literal project name, and
        // when path is null the active project is used. A missing database gives null.
        if ((database = resolveDatabase(path, project)) == null)
            
            return null;
        
        return database.getTagAddresses(project);
        
    }
    
    /**
     * The following methods implement the StringResolver interface.
     */
    
    /**
     * Return the tag name for a given C-Bus address.
     *
     * @return Tag name if it exists, else null.
     */
    public final String findValue(String buildingUnit) {
        
        if (buildingUnit != null) {
            
            CGateTagDatabase database;
            
            // The address itself chooses the database: "//HOME/254/56/1" uses project HOME, while
            // a plain "254/56/1" uses the active project.
            if ((database = resolveDatabase(null, buildingUnit)) != null) {
                
                String entity = CGateTagDatabase.normalizePath(buildingUnit);
                
                Object matchObject;
                
                // Only a LabeledPair whose second element is a TaggedCBusEntityType gives a name;
                // an absent key, another entry type or an untagged pair all give null.
                if ((matchObject = database.addressIndex.get(entity)) instanceof LabeledPair) {
                    
                    LabeledPair p = (LabeledPair) matchObject;
                    
                    if (p.second instanceof TaggedCBusEntityType)
                        
                        return ((TaggedCBusEntityType) p.second).getTagName();
                    
                }
                
            }
            
        }
        
        return null;
        
    } // findValue
    
    /*
     * Return the OID of the tagged entity at the given C-Bus address, or null.
     */
    public final String findKey(String oid) {
        
        if (oid == null)
            
            return null;
        
        CGateTagDatabase database;
        
        // The database is chosen as in findValue: a "//project" prefix on oid, or else the active
        // project.
        if ((database = resolveDatabase(null, oid)) == null)
            
            return null;
        
        String address = CGateTagDatabase.normalizePath(oid);
        
        Object matchObject;
        
        if ((matchObject = database.addressIndex.get(address)) instanceof LabeledPair) {
            
            LabeledPair p = (LabeledPair) matchObject;
            
            // The match rule is the same as in findValue, but the entity's OID is returned instead
            // of its tag name.
            if (p.second instanceof TaggedCBusEntityType)
                
                return ((TaggedCBusEntityType) p.second).getOID();
            
        }
        
        return null;
        
    } // findKey
    
    /**
     * Returns the object signature of the tag component.
     */
    public static ObjectSignature getTagSignature() {
        
        return tagSignature;
        
    }
    
    /**
     * Finds the tag database for a path starting with "//project", else for
     * the given project name, else for the active project.
     */
    public static CGateTagDatabase resolveDatabase(String safeUidOrLiteralProjectName, String buildingUnit) {
        
        // Trace: "//HOME/254" finds the slash at index 6, so the project is "HOME"; "//HOME" has
        // no further slash, so the rest, "HOME", is taken; "///x" finds the slash at index 2,
        // which is neither above 2 nor -1, so the result is null.
        if (buildingUnit != null && buildingUnit.startsWith("//")) {
            
            String projectName;
            int    indexOfSlash;
            
            if ((indexOfSlash = buildingUnit.indexOf('/', 2)) > 2) {
                
                projectName = buildingUnit.substring(2, indexOfSlash);
                return getProjectDatabase(projectName);
                
            }
            
            if (indexOfSlash == -1) {
                
                projectName = buildingUnit.substring(2, buildingUnit.length());
                return getProjectDatabase(projectName);
                
            }
            
            return null;
            
        }
        
        // literal project name
        if (safeUidOrLiteralProjectName != null)
            
            return getProjectDatabase(safeUidOrLiteralProjectName);
        
        // active project
        return getProjectDatabase(ProjectRegistry.getActiveProjectName());
        
    } // resolveDatabase
    
    public static CGateTagDatabase getProjectDatabase(String safeUid) {
        
        ManagedObject matchObject;
        
        // Only a registry entry that is a Project yields a database; an unknown name or an object
        // of another type gives null.
        if ((matchObject = ObjectRegistry.lookup(safeUid)) instanceof Project) {
            
            Project context = (Project) matchObject;
            
            return (context.getTagDatabase());
            
        }
        
        return null;
        
    } // getProjectDatabase
    
    /**
     * Tag name lookup in the tag database, given a path string. The first
     * parameter is not used.
     */
    private static String getTagName3(String databaseOrNamespace, String path) {
        
        CGateTagDatabase database;
        
        // This runs before the null test on path; with a null path, resolveDatabase picks the
        // active project and the method still returns null below.
        if ((database = resolveDatabase(null, path)) == null)
            
            return null;
        
        if (path == null)
            
            return null;
        
        String address = CGateTagDatabase.normalizePath(path);
        
        Object matchObject;
        
        // The match rule is the same as in findValue: the tag name for a tagged LabeledPair,
        // otherwise null.
        if ((matchObject = database.addressIndex.get(address)) instanceof LabeledPair) {
            
            LabeledPair pair = (LabeledPair) matchObject;
            
            if (pair.second instanceof TaggedCBusEntityType)
                
                return ((TaggedCBusEntityType) pair.second).getTagName();
            
        }
        
        return null;
        
    } // getTagName3
    
}
