package unnamed;

import com.brinono.cgate.cbus.app.CBusPhantomGroup;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.app.measurement.CBusMeasurementApplication;
import com.brinono.cgate.cbus.app.measurement.MeasurementDevice;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksCantStartException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusNetworksNoClassException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus2OutputUnit;
import com.brinono.cgate.cbus.dev.CBus2Unit;
import com.brinono.cgate.cbus.dev.CBusGeneralInputUnit;
import com.brinono.cgate.cbus.dev.CBusOutputUnit;
import com.brinono.cgate.cbus.dev.CBusTerminal;
import com.brinono.cgate.cbus.dev.GIUChannel;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.NameHashtable;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.ParentChildHash;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagUpdateException;
import com.brinono.cgate.tag.TagVerifyException;
import com.brinono.cgate.tag.TagDescriptorResolver;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Channel;
import com.brinono.cgate.tag.model.Config;
import com.brinono.cgate.tag.model.Device;
import com.brinono.cgate.tag.model.Display;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Input;
import com.brinono.cgate.tag.model.Installation;
import com.brinono.cgate.tag.model.InstallationDetail;
import com.brinono.cgate.tag.model.Installer;
import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Language;
import com.brinono.cgate.tag.model.Languages;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.Location;
import com.brinono.cgate.tag.model.LocationReference;
import com.brinono.cgate.tag.model.LocationTree;
import com.brinono.cgate.tag.model.NetVar;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.Output;
import com.brinono.cgate.tag.model.PlayTrigger;
import com.brinono.cgate.tag.model.ProgramBlock;
import com.brinono.cgate.tag.model.Project;
import com.brinono.cgate.tag.model.Property;
import com.brinono.cgate.tag.model.RecordTrigger;
import com.brinono.cgate.tag.model.Route;
import com.brinono.cgate.tag.model.Scene;
import com.brinono.cgate.tag.model.SceneItem;
import com.brinono.cgate.tag.model.TagDLT;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;
import com.brinono.cgate.tag.model.TagsDLT;
import com.brinono.cgate.tag.model.Unit;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.castor.xml.BackwardCompatibilityContext;
import org.castor.xml.InternalContext;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLClassDescriptorResolver;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Base for a project's tag database: it keeps the Installation tree plus three lookup indexes
 * built from it (address, tag name and OID). The concrete store comes from create(), and loading
 * and importing are left to subclasses.
 */
public abstract class CGateTagDatabase {

    public ObjectSignature signature;
    public String projectAddress;
    /**
     * Set to true only by initialise(); the constructor and reset() do not set it.
     */
    public boolean loaded;
    public Installation installation;

    // settings
    public static String dbVersion = "2.3";

	/**
     * Index of tags - for tag name lookup from address etc
     */
	TagNameIndex tagNameIndex;
    /**
     * When set, tag names are only looked up for address parts prefixed with '!'
     */
    private boolean tagnamePrefix;
    /**
     * Index of addresses - for address lookup from tag etc
     */
    ParentChildHash addressIndex;
    /**
     * Index of oid uuids - tags of those objects in database
     */
    private ParentChildHash oidIndex;

    /**
     * Built lazily by getDescriptorResolver() and dropped by reset(), so it is rebuilt against the
     * next installation's class loader.
     */
    private XMLClassDescriptorResolver descriptorResolver;

    // shared database components
    // regex filter for removing oid fields from xml
    public Pattern oidTagPattern;
    // regex filter for marking start of project tagfile section
    public Pattern projectTagPattern;
    // regex filter for marking start of new network tagfile section
    public Pattern networkTagPattern;
    // regex filter for marking start of application tagfile section
    public Pattern applicationTagPattern;
    // regex filter for marking start of unit tagfile section
    public Pattern unitTagPattern;
    // regex filter for marking start of installation detail section
    public Pattern installationDetailTagPattern;


    /**
     * TagDbFileStore is the only implementation handed out here.
     */
    public static CGateTagDatabase create() {
        return new TagDbFileStore();
    }

    /**
     * Leaves the database empty but usable: the indexes exist and hold no entries, and loaded
     * stays false until initialise() runs.
     */
    public CGateTagDatabase() {
        loaded = false;
        projectAddress = "project";
        tagNameIndex = new TagNameIndex();
        addressIndex = new ParentChildHash();
        oidIndex = new ParentChildHash();

        descriptorResolver = null;

        // "[^>]*>" runs on to the first '>' after the opening tag, which is the end of "</OID>".
        // So "<OID>abc</OID>" is removed whole as long as the value holds no '>'.
        oidTagPattern = Pattern.compile("<OID>[^>]*>");
        projectTagPattern = Pattern.compile("<Project>");
        networkTagPattern = Pattern.compile("<Network>");
        applicationTagPattern = Pattern.compile("<Application>");
        unitTagPattern = Pattern.compile("<Unit>");
        installationDetailTagPattern = Pattern.compile("<InstallationDetail>");

        installation = new Installation();

        // The default "yes" means plain tokens are not treated as tag names. A tag name is only
        // looked up when the token is prefixed with '!' (see resolveTokens and getTagAddresses).
        tagnamePrefix = (ConfigUtil.getConfigValue("tagname-prefix", "yes").equalsIgnoreCase("yes"));
    }

    /**
     * Reset database & indices
     */
    public final void reset() {
        // The indexes are cleared in place rather than replaced, and the next rebuildIndexes()
        // swaps in fresh ones.
        installation = null;

        if (addressIndex != null) {
            addressIndex.clear();
        }

        if (oidIndex != null) {
            oidIndex.clear();
        }

        if (tagNameIndex != null) {
            tagNameIndex.clear();
        }

        descriptorResolver = null;
    }

    /**
     * Create database for new project
     * (Create content based on current network status)
     * Create tag entries for: Installation, installation detail, project and imported networks
     *
     * @param projectAddress - The live installation project name to use in the database
     */
    public final void initialise(String projectAddress) {
        // A null argument keeps the address already set, which is "project" unless
        // setProjectAddress was called.
        if (projectAddress != null) {
            this.projectAddress = projectAddress;
        }

        loaded = true;
        installation = new Installation();
        installation.setDBVersion(CGateTagDatabase.dbVersion);
        installation.setVersion("1.0");
        installation.setModified(new Date());
        installation.setInstallationDetail(createInstallationDetail());

        // createProject reads this.projectAddress, so the assignment above must come first.
        installation.setProject(createProject());
        // Rebuilding the indexes also gives every object without a full-length OID a new one (see
        // indexObject).
        this.rebuildIndexes();
        logTagChange("Installation", null, null);
    }

    /**
     * Import project info in to database from xml data provided
     *
     * @param xml xml database
     * @throws TagException forwarded from configure
     */
    public abstract void importProject(String xml) throws TagException;

    public abstract void loadUrl(URL url) throws TagException;

    public abstract void loadNamedUrl(String url, URL defaultUrl) throws TagException;

    /**
     * Obtain name of project address within installation
     *
     * @return The address
     */
    private String getProjectAddress() {
        return projectAddress;
    }

    /**
     * Set installation address for project
     *
     * @param projectAddress String address of project
     */
    public final void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    public final void setSignature(ObjectSignature signature) { this.signature = signature; }

    /**
     * Check if database is loaded (and set in ready state for use)
     *
     * @return Database is ready for use
     */
    private boolean isLoaded() {
        return loaded;
    }


    /**
     * Create resolved descriptor if not done already
     */
    public final XMLClassDescriptorResolver getDescriptorResolver() {
        // The first call needs a non-null installation, because the resolver is bound to the class
        // loader of the installation's model classes.
        if (descriptorResolver == null) {
            descriptorResolver = new TagDescriptorResolver();
            descriptorResolver.setClassLoader(installation.getClass().getClassLoader());
        }

        return descriptorResolver;
    }

    /**
     * Synchronise changes to the project tag database on a single network to the live installation
     *
     * @param network CBusNetwork Network that has changes to incorporate into database
     * @param err     ErrorReporter Interface used to store information about inconsistencies between live installation
     *                and tag database
     * @param replace If true, units no longer present on the live network are removed from the database
     * @param state   Not used
     * @throws TagUpdateException exception for malformed address
     */
    public final void syncNetwork(CBusBaseNetwork network, ErrorReporter err, boolean replace, boolean state) throws TagUpdateException {
        // Phantom networks are never written to the tag database. The same rule applies in
        // importNetworks and syncNetworks.
        if (network instanceof PhantomNetwork) return;
        String address = network.networkNumber;
        String newtag;
        String oldtag = null;

        if (installation == null)
            throw new TagUpdateException("No tag database to update.");

        Project project = installation.getProject();

        if (project == null)
            throw new TagUpdateException("No project defined for Installation.");

        // Get network in tag db for update
        Network dbNet = null;

        for (Enumeration e = project.enumerateNetwork(); e.hasMoreElements(); ) {
            Network cand = (Network) e.nextElement();

            String andr = cand.getAddress();

            // Networks are matched by their address string, and the first match wins if two share
            // an address.
            if (andr != null && andr.equals(address)) {
                dbNet = cand;
                break;
            }
        }

        // If not in db, create empty record
        if (dbNet == null) {
            dbNet = new Network();
            dbNet.setAddress(address);
            // A new network gets the default tag "n" plus its address, e.g. "n254". An existing
            // network keeps its tag, so oldtag equals newtag and logTagChange below logs nothing.
            applyTagName(dbNet, "n" + address);
            newtag = dbNet.getTagName();
            project.addNetwork(dbNet);
        } else {
            oldtag = dbNet.getTagName();
            newtag = oldtag;
        }

        // The network number is always stored as "0xff", for both new and existing entries.
        dbNet.setNetworkNumber("0xff");

        // Update interface
        Interface dbInt = dbNet.getInterface();

        if (dbInt == null) {
            dbInt = new Interface();
            dbNet.setInterface(dbInt);
        }

        String interfaceType = network.getInterfaceType();

        dbInt.setInterfaceType(interfaceType);
        String interfaceAddress = network.getInterfaceAddress();

        dbInt.setInterfaceAddress(interfaceAddress);

        // Update contents of project tag db

        // Applications
        updateApplications(dbNet, network, false);

        // Units
        updateUnits(dbNet, network, err, replace);

        // Cache work
        rebuildIndexes();

        logTagChange(address, oldtag, newtag);
    }

    /**
     * Find targetted Network and call UpdateUnit for given unit
     *
     * @param network CBusNetwork Network to update
     * @param unit    CBusUnit Unit to update
     * @throws TagUpdateException exception for malformed address
     */
    public final void syncUnit(CBusBaseNetwork network, CBusUnit unit, ErrorReporter err) throws TagUpdateException {
        // The network is looked up through the address index, so that index must be current. A
        // network added since the last rebuild is not found here.
        String address = network.networkNumber;

        Vector v = new Vector();

        addByAddress(address, v);

        // The address index keeps one entry per key, so the size here is 0 or 1 and the
        // "duplicate" case does not arise through addByAddress.
        if (v.size() == 1) {
            Object o = v.firstElement();

            if (o != null && o instanceof Network) {
                Network dbNet = (Network) o;
                updateUnit(dbNet, network, unit);
            } else
                throw new TagUpdateException("No network found");
        } else {
            throw new TagUpdateException("Missing or duplicate network");
        }

        rebuildIndexes();
    }

    /**
     * Analyse the tag xml database & validate using the actual live installation
     *
     * @param project String project name/address
     * @param err     ErrorReporter for storing information about mismatches
     * @return int - number of collected errors
     * @throws TagVerifyException exception for malformed address
     */
    final int verifyProject(String project, ErrorReporter err) throws TagVerifyException {
        // Returns the number of discrepancies reported. The three exceptions below mean nothing
        // was compared.
        int errors = 0;

        // Get project as known by C-Gate
        com.brinono.cgate.project.Project cgp = null;

        // A ProjectException is swallowed on purpose. It leaves cgp null, and the check below
        // turns that into a TagVerifyException.
        try {
            cgp = ProjectRegistry.getProject(project);
        } catch (ProjectException pe) {
        } // If we receive this, it will be caught by test below

        if (cgp == null)
            throw new TagVerifyException("No project found");

        if (installation == null)
            throw new TagVerifyException("No tag database to update.");

        Project dbPro = installation.getProject();

        if (dbPro == null)
            throw new TagVerifyException("No project defined for Installation.");

        // Check networks
        // Gather tagged networks in local array (for access)
        Network dbNets[] = dbPro.getNetwork();

        // Get networks from project
        Vector pro = cgp.getNetworks();

        // The empty array only supplies the element type. toArray then returns a new array sized
        // to the vector.
        CBusBaseNetwork nets[] = {};

        nets = (CBusBaseNetwork[]) pro.toArray(nets);

        // Flags to track which live networks were matched
        boolean found[] = new boolean[nets.length];

        // Java already zeroes boolean arrays; the loop only makes the starting state explicit.
        for (int i = 0; i < found.length; i++) {
            found[i] = false;
        }

        // Now check content
        for (int i = 0; i < dbNets.length; i++) {
            // Tagged networks that are null or have no address are skipped, so they are neither
            // reported nor counted.
            if (dbNets[i] == null) continue;

            String address = dbNets[i].getAddress();

            if (address == null) continue;

            // Find matching live network
            int ln;

            for (ln = 0; ln < nets.length; ln++) {
                if (address.equals(nets[ln].networkNumber)) {
                    found[ln] = true;

                    break;
                }
            }

            // ln only reaches nets.length when the search above ran to the end without a break.
            if (ln >= nets.length) {
                err.onDifference(new TagProblem(2, address,
                        null, "C-Gate network not found"));
                errors++;

                continue;
            }

            // Counted only for pairs of tagged and live networks that matched. Live networks with
            // no tagged entry are counted in the next loop.
            errors += verifyNetwork(dbNets[i], nets[ln], err);
        }

        // Now look for unmatched networks
        for (int i = 0; i < found.length; i++) {
            // Each live network whose flag was never set by the loop above is reported once, with
            // level 1.
            if (!found[i]) {
                err.onDifference(new TagProblem(1, null,
                        nets[i].networkNumber, "No tag database entry for network."));
                errors++;
            }
        }

        return errors;
    }

    /**
     * Verify tagged network matches live network
     *
     * @param dbNet   Tagged network matching the live network
     * @param actual  Live network
     * @param err     Verifier
     * @return error count
     */
    private int verifyNetwork(Network dbNet,
                              CBusBaseNetwork actual,
                              ErrorReporter err) {
        int errors = 0;

        // The problem levels used here are 1 (present live, missing from the tag database), 2
        // (present in the tag database, missing live) and 3 (field mismatch, see verifyField).
        Interface dbInt = dbNet.getInterface();

        if (dbInt == null) {
            err.onDifference(new TagProblem(1,
                    null, actual.networkNumber,
                    "Missing Interface entry in tag database"));
            errors++;
        } else {
            // Check interface address & type
            errors += verifyField("InterfaceAddress", err, dbNet.getAddress(), actual.networkNumber,
                    dbInt.getInterfaceAddress(), actual.getInterfaceAddress());
            errors += verifyField("InterfaceType", err, dbNet.getAddress(), actual.networkNumber,
                    dbInt.getInterfaceType(), actual.getInterfaceType());
        }

        // Check contained applications
        Application[] dbApps = dbNet.getApplication();

        // Only application numbers 0 to 254 are compared; 255 is never checked. The same bound is
        // used by the import and update code.
        for (int i = 0; i < 255; i++) {
            String baseAdd = Integer.toString(i);

            Application dbApp = null;

            // Find matching db application
            int dai;

            for (dai = 0; dai < dbApps.length; dai++) {
                // Tagged applications are matched on the last segment of their address, e.g.
                // "254/56" matches application 56.
                String la = lastSegment(dbApps[dai].getAddress());

                if (baseAdd.equals(la)) {
                    dbApp = dbApps[dai];
                    break;
                }
            }

            // Get matching live application
            CBusApplication lsta = actual.getApplication(i, false);

            // Numbers that exist on neither side are skipped silently.
            if (lsta != null || dbApp != null) {
                // Flag discrepencies
                if (lsta == null) {
                    err.onDifference(new TagProblem(2,
                            dbApp.getAddress(), null,
                            "Application not defined in C-Gate"));
                    errors++;
                } else if (dbApp == null) {
                    err.onDifference(new TagProblem(1,
                            null, lsta.signature.getPath(),
                            "Application not defined in tag database"));
                    errors++;
                } else {
                    errors += verifyApplication(dbApp, lsta, err);
                }
            }
        }

        // Units
        // Gather units of concern
        NameHashtable tus = new NameHashtable();
        // Keyed by last address segment. If two tagged units share a number, the later one
        // replaces the earlier one and only that one is verified.
        Unit tu[] = dbNet.getUnit();

        CBusUnit latu;

        for (int i = 0; i < tu.length; i++) {
            tus.put(lastSegment(tu[i].getAddress()), tu[i]);
        }

        // Unlike applications and groups, units are checked over the full 0 to 255 range.
        for (int ui = 0; ui <= 0xff; ui++) {
            String uia = Integer.toString(ui);

            Unit dbu = (Unit) tus.get(uia);

            latu = actual.getUnit(ui);

            if (dbu != null || latu != null) {
                if (dbu == null) {
                    err.onDifference(new TagProblem(1, null,
                            latu.signature.getPath(), "Unit not defined in tag database"));
                    errors++;
                } else if (latu == null) {
                    err.onDifference(new TagProblem(2, dbu.getAddress(), null,
                            "Unit not defined in C-Gate"));
                    errors++;
                } else {
                    errors += verifyUnit(dbu, latu, err);
                }
            }
        }

        return errors;
    }

    /**
     * Verify tagged application
     *
     * @param dbApp   Tagged application to match against live application
     * @param lsta    Live application to match/compare against tagged application
     * @param err     Verifier
     * @return error count
     */
    private int verifyApplication(Application dbApp,
                                  CBusApplication lsta,
                                  ErrorReporter err) {
        int errors = 0;

        // Check contained groups
        // Collect db groups
        NameHashtable tgs = new NameHashtable();
        Group dbg[] = dbApp.getGroup();

        for (int i = 0; i < dbg.length; i++) {
            tgs.put(lastSegment(dbg[i].getAddress()), dbg[i]);
        }

        // Groups 0 to 254 are compared, matching the range used when groups are imported.
        for (int gi = 0; gi < 255; gi++) {
            String gia = Integer.toString(gi);

            Group dbg1 = (Group) tgs.get(gia);

            ApplicationGroup lgrp = lsta.findTerminal(gi);

            if (dbg1 != null || lgrp != null) {
                if (dbg1 == null) {
                    err.onDifference(new TagProblem(1, null,
                            lgrp.signature.getPath(), "Group not defined in tag database"));
                    errors++;
                } else if (lgrp == null) {
                    err.onDifference(new TagProblem(2, dbg1.getAddress(), null,
                            "Group not defined in C-Gate"));
                    errors++;
                } else {
                    errors += verifyGroup(dbg1, lgrp, err);
                }
            }
        }

        return errors;
    }

    /**
     * Verify tagged group
     *
     * @param dbg    Tagged group to match against live group
     * @param lgrp   Live group to match/compare against tagged group
     * @param err    Verifier
     * @return error count
     */
    private int verifyGroup(Group dbg, ApplicationGroup lgrp, ErrorReporter err) {
        int errors = 0;

        // area & phantom
        errors += verifyField("Area", err, dbg.getAddress(), lgrp.signature.getShortPath(),
                            (new Boolean(dbg.getArea())).toString(), (new Boolean(lgrp.active)).toString());

        errors += verifyField("Phantom", err, dbg.getAddress(), lgrp.signature.getShortPath(),
                            (new Boolean(dbg.getPhantom())).toString(), (new Boolean(lgrp instanceof CBusPhantomGroup)).toString());

        return errors;
    }

    /**
     * Verify tagged unit
     *
     * @param dbu   Tagged unit to match against live unit
     * @param latu  Live unit to match against tagged unit
     * @param err   verifier
     * @return error count
     */
    private int verifyUnit(Unit dbu,
                           CBusUnit latu,
                           ErrorReporter err) {
        int errors = 0;

        // Each field check is skipped when either side is null (see verifyField), so a field that
        // is blank in the database never raises an error.
        errors += verifyField("FirmwareVersion", err, dbu.getAddress(), latu.signature.getShortPath(),
                        dbu.getFirmwareVersion(), latu.getFirmwareVersion());
        errors += verifyField("FirmwareVersion2", err, dbu.getAddress(), latu.signature.getShortPath(),
                        dbu.getFirmwareVersion2(), latu.getFirmwareVersion2());
        errors += verifyField("UnitType", err, dbu.getAddress(), latu.signature.getShortPath(),
                        dbu.getUnitType(), latu.getUnitType());
        errors += verifyField("UnitName", err, dbu.getAddress(), latu.signature.getShortPath(),
                        dbu.getUnitName(), latu.getUnitName());
        errors += verifyField("CatalogNumber", err, dbu.getAddress(), latu.signature.getShortPath(),
                        dbu.getCatalogNumber(), latu.getCatalogNumber());
        errors += verifyField("PatchVersion", err, dbu.getAddress(), latu.signature.getShortPath(),
                        dbu.getPatchVersion(), latu.getPatchVersion());

        // The serial number is only compared for CBus2Unit, because only that live type provides
        // one.
        if (latu instanceof CBus2Unit) {
            CBus2Unit cb = (CBus2Unit) latu;

            errors += verifyField("SerialNumber", err, dbu.getAddress(), latu.signature.getShortPath(),
                dbu.getSerialNumber(), cb.getSerial());
        }

        return errors;
    }

    /**
     * Returns 0 or 1 so callers can add the result to their running count. A null on either side
     * counts as no difference, and the comparison is case-sensitive.
     */
    private static int verifyField(String field, ErrorReporter err,
                                   String ps, String as,
                                   String tdb, String act) {
        if (tdb == null || act == null) {
            // Nothing to compare
            return 0;
        } else if (!tdb.equals(act)) {
            // There is a discrepency
            err.onDifference(new TagProblem(3, ps, as,
                    "Field: " + field + " does not match"));
            return 1;
        }

        return 0;
    }

    /**
     * Lookup tagged entity matching the given address
     *
     * @param address Address used to identify the target entity
     * @return Vector matching entities (typically one if valid)
     * @throws TagAddressException Exception thrown upon invalid address
     */
    public final Vector<Object> findObjects(String address) throws TagAddressException {
        // Only the matched objects are returned. Parents and descriptors are gathered and then
        // discarded.
        Vector<Object> accumulator = new Vector<>();

        // Vectors for auxiliary objects
        Vector<Object> parents = new Vector<>();
        Vector<XMLClassDescriptor> descriptors = new Vector<>();
        Vector<XMLClassDescriptor> parentDescriptors = new Vector<>();

        scanAddress(address, accumulator, parents, descriptors, parentDescriptors);

        if (accumulator.isEmpty())
            throw new TagAddressException("object not found for address");

        return accumulator;
    }

    /**
     * Like findObjects, but returns each match paired with its resolved address path, e.g.
     * "254/56/1" or "254/56/group[2]".
     */
    public final Vector<AddressedObject> findEntries(String address) throws TagAddressException {

        Vector<Object> accumulator = new Vector<>();
        Vector<Object> parents = new Vector<>();
        Vector<XMLClassDescriptor> descriptors = new Vector<>();
        Vector<XMLClassDescriptor> parentDescriptors = new Vector<>();
        Vector<AddressedObject> paths = new Vector<>();

        collectAddress(address, accumulator, parents, descriptors, parentDescriptors, paths);

        if (accumulator.isEmpty())
            throw new TagAddressException("object not found for address");

        return paths;
    }

    /**
     * Returns a vector of objects present in the tag database.  Will return
     * null if the address cannot be resolved.
     *
     * @param address String Extraction address
     * @return Vector result set
     */
    public final Vector<Object> findObjectsQuietly(String address) {
        // The scan throws TagAddressException without declaring it (see destruct), so the catch
        // below still applies. An address with no matches returns an empty vector, not null.
        try {
            Vector<Object> parents = new Vector<>();
            Vector<XMLClassDescriptor> descriptors = new Vector<>();
            Vector<XMLClassDescriptor> parentDescriptors = new Vector<>();

            Vector<Object> v = new Vector<>();

            scanAddress(address, v, parents, descriptors, parentDescriptors);

            return v;

        } catch (TagAddressException tae) {
            return null;
        }
    }

    /**
     * Find and collect objects matching the given address and collect
     * the results in the given accumulator vector.  It is the responsibility
     * of the caller to dispose/clear of the vectors and elements within.
     *
     * @param address     String Extraction address
     * @param accumulator Vector collection point (key1)
     * @param descriptors Vector descriptor collection (key3)
     * @throws TagAddressException
     */
    public final void collectObjects(String address,
                                     Vector<Object> accumulator,
                                     Vector<XMLClassDescriptor> descriptors) throws TagAddressException {
        Vector<Object> parents = new Vector<>();
        Vector<XMLClassDescriptor> parentDescriptors = new Vector<>();

        scanAddress(address, accumulator, parents, descriptors, parentDescriptors);

        if (accumulator.isEmpty())
            throw new TagAddressException("object not found for address");
    }

    /**
     * Find and collect objects matching the given address and collect
     * the results in the given accumulator vector.  It is the responsibility
     * of the caller to dispose/clear of the vectors and elements within.
     *
     * @param address        String Extraction address
     * @param key1           Vector collection point
     * @param key2           Vector collection point
     * @param key3           Vector collection point
     * @param key4           Vector collection point
     * @throws TagAddressException
     */
    public final void collectObjectPaths(String address,
                                         Vector<Object> key1,
                                         Vector<Object> key2,
                                         Vector<XMLClassDescriptor> key3,
                                         Vector<XMLClassDescriptor> key4)
            throws TagAddressException {

        // Apart from key1, the caller's vectors receive one entry per match at the same position
        // as key1. The vectors are not cleared first, so earlier contents stay in front.
        scanAddress(address, key1, key2, key3, key4);

        if (key1.isEmpty())
            throw new TagAddressException("object not found for address");
    }

    /**
     * Scan address
     *
     * @param address        String Extraction address
     * @param accumulator Vector collection point (key1)
     * @param parents     Vector collection point of object parents (key2)
     * @param descriptors Vector descriptor collection point of nodes (key3)
     * @param paths        Vector descriptor collection point of node parents (key4)
     * @return int number of new entries added to collection point vectors
     * @throws TagAddressException
     */
    private int scanAddress(String address,
                            Vector<Object> accumulator,
                            Vector<Object> parents,
                            Vector<XMLClassDescriptor> descriptors,
                            Vector<XMLClassDescriptor> paths) throws TagAddressException {

        // The per-match address trail is built but discarded here.
        Vector<AddressedObject> v = new Vector<>();

        return collectAddress(address, accumulator, parents, descriptors, paths, v);
    }

    /**
     * Scan address
     *
     * @param address        String Extraction address
     * @param accumulator Vector collection point (key1)
     * @param parents     Vector collection point of object parents (key2)
     * @param descriptors Vector descriptor collection point of nodes (key3)
     * @param paths        Vector descriptor collection point of node parents (key4)
     * @param addressTrail Vector collection point of matched objects with their paths
     * @return int number of new entries added to collection point vectors
     * @throws TagAddressException
     */
    public final int collectAddress(String address,
                                    Vector<Object> accumulator,
                                    Vector<Object> parents,
                                    Vector<XMLClassDescriptor> descriptors,
                                    Vector<XMLClassDescriptor> paths,
                                    Vector<AddressedObject> addressTrail) {
        // Resolution is done by scanTagAddress. scanTagPath is the older walker, which is not
        // called from this method.
        return scanTagAddress(address, accumulator, parents, descriptors, paths, addressTrail);
    }

    /**
     * Scan address : traverse database tree to a point defined by the given
     * address parameter and collect the resultant result points (key1 - the node that
     * matches the given address, key2 - for arrays, the array itself, otherwise the the parent
     * node of key1, key3 - descriptor of current level and key4 - descriptor of parent
     * level.
     * <p>
     * Tags may also be used within the address to automatically select from multiple
     * occuring sub-nodes (e.g. applications and groups)
     *
     * @param address        String Extraction address
     * @param key1           Vector collection point
     * @param key2           Vector collection point
     * @param key3           Vector collection point
     * @param key4           Vector collection point
     * @param addressTrail Vector collection point of matched objects with their paths
     * @return int result code
     */
    private int scanTagPath(String address,
                            Vector<Object> key1,
                            Vector<Object> key2,
                            Vector<XMLClassDescriptor> key3,
                            Vector<XMLClassDescriptor> key4,
                            Vector<AddressedObject> addressTrail) {

        try {
            int rc = 0;
            // Resolution starts from the Installation root whenever the first tokens do not
            // resolve to an OID, tag name or network.
            Installation obj = installation;  // Initial object
            String ids = normalizePath(address);
            Object parent = null;

            // remove trailing slash(s)
            while (ids.endsWith("/")) {
                // Trailing slashes are stripped, so "254/56/" and "254/56" resolve the same way.
                ids = ids.substring(0, ids.length() - 1);
            }

            // Checked only after normalizePath, which is why a null installation still yields 0
            // rather than an exception.
            if (installation == null) return 0;

            // Prime database
            try {
                // Asks the resolver for the root class first. Only the side effect matters; the
                // result and any ResolverException are ignored.
                getDescriptorResolver().resolve(obj.getClass().getName());
            } catch (ResolverException re) {
            }

            // Parse node name (assume trailing slash stripped already)
            StringTokenizer stok = new StringTokenizer(ids, "/", false);
            Object ao1;
            Vector cv1 = new Vector();

            // Initial step (advance current and parent reference to first input address element)
            Object[] ao = resolveTokens(stok, ids, cv1);

            // More than one entry point means a tag name shared by several objects, and this
            // walker only follows one path.
            if (ao != null && ao.length > 0) {
                // Use found entry point
                if (ao.length > 1)
                    // Multiple entries matched !!!
                    throw new TagAddressException("Address is not unique");

                ao1 = ao[0];
                parent = cv1.get(0);
            } else {
                ao1 = obj;

                // When nothing matched, a fresh tokenizer is made because resolveTokens may not
                // have consumed any tokens of stok.
                stok = new StringTokenizer(ids, "/", false);
            }

            // descriptor for parent (or null if none)
            XMLClassDescriptor fd2 = null;

            // Start at current object
            for (; ; ) {

                if (parent != null) {
                    try {
                        fd2 = getDescriptorResolver().resolve(parent.getClass().getName());
                    } catch (ResolverException re) {
                    }
                }

                // descriptor for object
                XMLClassDescriptor fd1 = null;

                try {
                    fd1 = getDescriptorResolver().resolve(ao1.getClass().getName());
                } catch (ResolverException re) {
                }

                if (fd1 == null) {
                    throw new TagAddressException("Path can not be scanned (descriptor error)");
                }

                String nx;

                try {
                    // The walk always fetches a token before testing for the end, so an address
                    // that resolves entirely at the entry point is returned by the catch block
                    // below.
                    nx = stok.nextToken();

                    // skip top level node "Installation"
                    if (nx.equals("Installation")) {
                        nx = stok.nextToken();
                    }

                } catch (NoSuchElementException nsee) {
                    // this object has no child element, so return this one
                    key1.add(ao1);
                    key2.add(parent);
                    key3.add(fd1);
                    key4.add(fd2);

                    addressTrail.add(new AddressedObject(this, ao1, address));

                    return 1;
                }

                // Object at next level
                Object aon = null;

                // Parse index qualifier from address element
                String nx1 = nx;  // Original string
                // Indexes in addresses are 1-based: "Group[1]" selects array element 0. An index
                // of 0 or no index leaves the whole value in place.
                int index = -1;   // if positive this is set via the address

                int ix = nx1.indexOf('[');

                if (ix >= 0) {
                    int ei = nx1.indexOf(']');

                    // The ']' must be the last character. "Group[2]x" and "Group[2" are both
                    // rejected.
                    if (ei >= 0 && ei == nx1.length() - 1) {
                        try {
                            String sls = nx1.substring(ix + 1, ei);
                            index = Integer.parseInt(sls);
                            nx = nx1.substring(0, ix);
                        } catch (Exception iob) {
                            throw new TagAddressException("Bad index in address part " + nx1);
                        }
                    } else
                        throw new TagAddressException("Bad index in address part " + nx1);
                }

                // Find target object (resolves fields for given address element)
                XMLFieldDescriptor fdc = fd1.getFieldDescriptor(nx, null, null);

                if (fdc != null) {
                    FieldHandler fh = fdc.getHandler();

                    // parent of ao1
                    parent = ao1;
                    // results in child object (passed to next loop as parent)
                    aon = fh.getValue(ao1);

                    // Check index of parent
                    if (index > 0) {
                        Class cl = aon.getClass();

                        if (cl.isArray()) {
                            try {
                                aon = Array.get(aon, index - 1);
                            } catch (Exception e) { // index exception
                                throw new TagAddressException("Index out of range in address part " + nx);
                            }
                        }
                    }
                } else {
                    throw new TagAddressException("Element " + nx + " not found.");
                }

                // Move to the next token
                ao1 = aon;

                if (!stok.hasMoreTokens()) break;
            }

            // A field that exists but holds null ends the walk with an error, not an empty result.
            if (ao1 == null) {
                throw new TagAddressException("Object is null");
            }

            // check if ao1 is an array... if it is, expand it out to all children
            Class cl = ao1.getClass();

            if (cl.isArray()) {
                for (int i = 0; i < Array.getLength(ao1); i++) {
                    key1.add(Array.get(ao1, i));
                    key2.add(parent);

                    XMLClassDescriptor desc = descriptorFor(ao1.getClass());
                    XMLClassDescriptor fd1 = descriptorFor(parent.getClass());
                    key3.add(desc);
                    key4.add(fd1);

                    // Array elements are labelled 0-based here, e.g. "…/Group[0]", while address
                    // input is 1-based. scanPart uses 1-based labels.
                    addressTrail.add(new AddressedObject(this, Array.get(ao1, i), address + "[" + i + "]"));

                    rc++;
                }
            } else {
                key1.add(ao1);
                key2.add(parent);

                // Provide class descriptor for target object
                XMLClassDescriptor desc = descriptorFor(ao1.getClass());
                // parent is null when the address resolved to the root object, so
                // descriptorFor(parent.getClass()) is only reached when there is a parent.
                XMLClassDescriptor fd1 = descriptorFor(parent.getClass());
                key3.add(desc);
                key4.add(fd1);

                addressTrail.add(new AddressedObject(this, ao1, address));

                rc++;
            }

            // Return number of entries
            return rc;
        } catch (Throwable t) {
            // Any checked exception, including TagAddressException, is rethrown unchanged without
            // being declared. Callers catching TagAddressException still see it.
            throw destruct(t);
        }
    }

    /**
     * Scan address : traverse database tree to a point defined by the given
     * address parameter and collect the resultant result points (key1 - the node that
     * matches the given address, key2 - for arrays, the array itself, otherwise the the parent
     * node of key1, key3 - descriptor of current level and key4 - descriptor of parent
     * level.
     * <p>
     * Tags may also be used within the address to automatically select from multiple
     * occuring sub-nodes (e.g. applications and groups)
     *
     * @param address        String Extraction address
     * @param key1           Vector collection point
     * @param key2           Vector collection point
     * @param key3           Vector collection point
     * @param key4           Vector collection point
     * @param addressTrail Vector collection point of matched objects with their paths
     * @return int result code
     */
    private int scanTagAddress(String address,
                               Vector<Object> key1,
                               Vector<Object> key2,
                               Vector<XMLClassDescriptor> key3,
                               Vector<XMLClassDescriptor> key4,
                               Vector<AddressedObject> addressTrail) {

        try {
            // As in scanTagPath, a missing installation resolves nothing.
            if (installation == null)
                throw new TagAddressException("No tag database to search.");
            Installation obj = installation;  // Initial object
            String ids = normalizePath(address);
            Object parent = null;

            // remove trailing slash(s)
            while (ids.endsWith("/")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            // Prime database
            try {
                getDescriptorResolver().resolve(obj.getClass().getName());
            } catch (ResolverException re) {
            }

            // Parse node name (assume trailing slash stripped already)
            StringTokenizer stok = new StringTokenizer(ids, "/", false);
            Object ao1;
            Vector cv1 = new Vector();

            // Initial step (advance current and parent reference to first input address element
            Object[] ao = resolveTokens(stok, ids, cv1);

            if (ao != null && ao.length > 0) {
                // Use found entry point
                if (ao.length > 1)
                    // Multiple entries matched !!!
                    throw new TagAddressException("Address is not unique");

                ao1 = ao[0];
                parent = cv1.get(0);
            } else {
                ao1 = obj;

                stok = new StringTokenizer(ids, "/", false);
            }

            // tag is the part of the address that resolveTokens did not consume. For
            // "254/56/Group[2]" with network 254 and application 56 matched, tag is "Group[2]".
            String tag = StringUtils.joinTokens(stok, "/");

            String prefix = ids;

            if (!tag.isEmpty()) {
                // The prefix is cut at the first occurrence of the remaining text. If that text
                // also appears earlier in the address, the cut falls at the earlier place. For
                // "254/56/Group[2]", prefix is "254/56/".
                int fsp = prefix.indexOf(tag);

                prefix = prefix.substring(0, fsp);
            }

            PathCursor pc = new PathCursor(this);
            pc.pathToObject = prefix;
            pc.pathRemaining = tag;
            pc.object = ao1;
            pc.parent = parent;

            Vector<PathResult> cpv = new Vector<>();

            // Results are gathered in cpv first and then split into the parallel key vectors, so
            // every position across the vectors refers to the same match.
            int rc = scanPart(pc, cpv);

            for (PathResult pr : cpv) {
                key1.add(pr.object);
                key2.add(pr.parent);
                key3.add(pr.descriptor);
                key4.add(pr.parentDescriptor);

                addressTrail.add(new AddressedObject(this, pr.object, pr.pathToObject));
            }

            return rc;
        } catch (Throwable t) {
            throw destruct(t);
        }
    }

    /**
     * Walks one address part per loop pass. Arrays branch into recursive calls, one per element.
     * Returns the number of results this call contributed; after an array branch that is the whole
     * results count.
     */
    private int scanPart(PathCursor pc,
                             Vector<PathResult> results) {

        try {
            Object ao1;

            while (true) {
                // base case
                if (pc.object == null) return 0;

                SysEvent.trace("PROCESSING INPUT: " + pc.toString());

                // descriptor for parent (or null if none)
                XMLClassDescriptor fd2 = null;

                if (pc.parent != null) {
                    try {
                        fd2 = getDescriptorResolver().resolve(pc.parent.getClass().getName());
                    } catch (ResolverException re) {
                    }
                }

                // descriptor for object
                XMLClassDescriptor fd1 = null;

                try {
                    fd1 = getDescriptorResolver().resolve(pc.object.getClass().getName());
                } catch (ResolverException re) {
                }

                if (fd1 == null) {
                    throw new TagAddressException("Path can not be scanned (descriptor error)");
                }

                // Track fragment to pull from the front of current remaining value
                StringTokenizer stok = new StringTokenizer(pc.pathRemaining, "/", false);

                // bracketed qualifier: index, "*" or key=value
                String sls = null;

                // A key=value qualifier from the previous level is checked here against the
                // element itself. For "[TagName=Hall]" only elements whose TagName field equals
                // "Hall", ignoring case, continue. An empty value matches a null field.
                if (pc.fieldFilterName != null && pc.fieldFilterValue != null) {
                    boolean match = false;

                    FieldDescriptor[] fds = fd1.getFields();

                    for (int i = 0; i < fds.length; i++) {
                        XMLFieldDescriptor xfd = (XMLFieldDescriptor) fds[i];

                        // Target key
                        String q3 = xfd.getXMLName();

                        if (q3.equalsIgnoreCase(pc.fieldFilterName)) {
                            FieldHandler fh = xfd.getHandler();

                            Object target = fh.getValue(pc.object);

                            // The cast assumes a String field. A key that names a field of another
                            // type throws ClassCastException, which propagates unchecked.
                            String q4 = (String) target;

                            if (q4 != null && q4.equalsIgnoreCase(pc.fieldFilterValue) ||
                                    q4 == null && pc.fieldFilterValue.isEmpty()) {
                                match = true;
                            }
                        }
                    }

                    // Elements that fail the key=value filter are dropped silently, leaving no
                    // error and no result.
                    if (!match) return 0;
                }

                // current address token
                String nx;

                try {
                    nx = stok.nextToken();

                    // skip top level node "Installation"
                    if (nx.equals("Installation")) {
                        nx = stok.nextToken();
                    }
                } catch (NoSuchElementException nsee) {
                    // this object has no child element, so return this one
                    PathResult pr = new PathResult(this);
                    pr.object = pc.object;
                    pr.parent = pc.parent;
                    pr.descriptor = fd1;
                    pr.parentDescriptor = fd2;
                    // A result reached by running out of tokens keeps the cursor's prefix, which
                    // already carries the 1-based "[n]" added when arrays were expanded.
                    pr.pathToObject = pc.pathToObject;
                    results.add(pr);

                    SysEvent.trace("FOUND RESULT: " + pr.toString());
                    return 1;
                }

                // Parse qualifier from address element
                String nx1 = nx;  // Original string

                int ix = nx1.indexOf('[');

                // The bracket may hold an index, "*" or key=value; the content is read further
                // down once the field value is known.
                if (ix >= 0) {
                    int ei = nx1.indexOf(']');

                    if (ei >= 0 && ei == nx1.length() - 1) {
                        try {
                            sls = nx1.substring(ix + 1, ei);
                            nx = nx1.substring(0, ix);
                        } catch (Exception iob) {
                            throw new TagAddressException("Bad index in address part " + nx1);
                        }
                    } else
                        throw new TagAddressException("Bad index in address part " + nx1);
                }

                // build up path
                String remaining = StringUtils.joinTokens(stok, "/");

                String pcp = pc.pathToObject;

                // Adds exactly one separator between prefix and the element name. The prefix after
                // an array element never ends in '/', so a slash is added there.
                if (!pc.pathToObject.isEmpty() &&
                        !pc.pathToObject.endsWith("/"))
                    pcp = pcp + "/";

                String path = pcp + nx;

                // Find target object (resolves fields for given address element)
                XMLFieldDescriptor fdc = fd1.getFieldDescriptor(nx, null, null);

                if (fdc != null) {
                    FieldHandler fh = fdc.getHandler();

                    // results in child object (passed to next loop as parent)
                    ao1 = fh.getValue(pc.object);
                } else {
                    throw new TagAddressException("Element " + nx + " not found.");
                }

                if (ao1 == null) {
                    throw new TagAddressException("Object is null");
                }

                Class cl = ao1.getClass();

                // Brackets on a field that is not an array are ignored, so "Name[3]" on a string
                // field just returns the string.
                if (cl.isArray()) {
                    // A bare array field and "[*]" behave the same: each element becomes its own
                    // result, labelled with its 1-based position.
                    if (sls == null || sls.isEmpty()) {
                        for (int i = 0; i < Array.getLength(ao1); i++) {
                            PathCursor pc1 = new PathCursor(this);
                            pc1.object = Array.get(ao1, i);
                            pc1.parent = pc.object;
                            pc1.pathToObject = path + "[" + (i + 1) + "]";
                            // The leading slash is harmless because the tokenizer skips empty
                            // tokens.
                            pc1.pathRemaining = "/" + remaining;

                            scanPart(pc1, results);
                        }

                        return results.size();
                    } else if (sls.equals("*")) {
                        for (int i = 0; i < Array.getLength(ao1); i++) {
                            PathCursor pc1 = new PathCursor(this);
                            pc1.object = Array.get(ao1, i);
                            pc1.parent = pc.object;
                            pc1.pathToObject = path + "[" + (i + 1) + "]";
                            pc1.pathRemaining = "/" + remaining;

                            scanPart(pc1, results);
                        }

                        return results.size();
                    } else {
                        // Specific location in array
                        try {
                            int index = Integer.parseInt(sls);

                            try {
                                // Address indexes are 1-based, so "[1]" is element 0. "[0]" and
                                // values past the end give "Index out of range".
                                ao1 = Array.get(ao1, index - 1);
                                path = path + "[" + index + "]";
                            } catch (Exception iob) {
                                throw new TagAddressException("Index out of range in address part " + nx);
                            }
                        } catch (NumberFormatException nfe) {
                            // Matching expression
                            int ai = sls.indexOf('=');

                            // Not a number: "key=value" filters the array elements (the test runs
                            // at the top of the next pass), and anything else is rejected as a bad
                            // index.
                            if (ai >= 0) {
                                String key = sls.substring(0, ai);
                                String value = sls.substring(ai + 1, sls.length());

                                for (int i = 0; i < Array.getLength(ao1); i++) {
                                    PathCursor pc1 = new PathCursor(this);
                                    pc1.object = Array.get(ao1, i);
                                    pc1.parent = pc.object;
                                    pc1.pathToObject = path + "[" + (i + 1) + "]";
                                    pc1.pathRemaining = "/" + remaining;
                                    pc1.fieldFilterName = key;
                                    pc1.fieldFilterValue = value;

                                    scanPart(pc1, results);
                                }

                                return results.size();
                            }

                            throw new TagAddressException("Bad index in address part " + nx);
                        }
                    }
                }

                // joinTokens on an exhausted tokenizer is expected to give an empty string, which
                // ends the walk with this element as the result.
                if (remaining == null || remaining.isEmpty()) {
                    PathResult pr = new PathResult(this);
                    pr.object = ao1;
                    pr.parent = pc.object;
                    pr.descriptor = descriptorFor(ao1.getClass());

                    pr.parentDescriptor = fd1;
                    pr.pathToObject = path;
                    results.add(pr);

                    // end of path - value to add to results
                    SysEvent.trace("FOUND RESULT: " + pr.toString());
                    return 1;
                }

                PathCursor next = new PathCursor(this);
                next.object = ao1;
                next.parent = pc.object;
                next.pathToObject = path;
                next.pathRemaining = "/" + remaining;
                // The loop goes on iteratively with the child as the new cursor. Recursion is only
                // used for array fan-out.
                pc = next;
            }
        } catch (Throwable t) {
            throw destruct(t);
        }
    }

    /**
     * Returns null instead of throwing when the resolver fails, so callers must check the result.
     */
    private XMLClassDescriptor descriptorFor(Class<? extends Object> clazz1) {
        try {
            return getDescriptorResolver().resolve(clazz1.getName());
        } catch (ResolverException re) {
            return null;
        }
    }

    /**
     * Find entries of tag name within database
     *
     * @param name String name of tag key
     * @return ArrayList containing the matching paired entries (may be empty)
     */
    public final ArrayList<LabeledPair> getTagEntries(String name) {
        ArrayList<LabeledPair> arl = new ArrayList<LabeledPair>();
        // The index holds LabeledPairs; anything else in the returned list is skipped rather than
        // cast.
        ArrayList v = tagNameIndex.matching(name);

        // v should only contain LabeledPair(s)
        for (int i = 0; i < v.size(); i++) {
            Object ao = v.get(i);

            if (ao instanceof LabeledPair) {
                LabeledPair lp = (LabeledPair) ao;
                arl.add(lp);
            }
        }

        return arl;
    }

    /**
     * Lookup database for address and place any match in given vector
     *
     * @param address     Address used to identify the target entity
     * @param accumulator Accumulates database set of results
     * @return int result code
     */
    public final int addByAddress(String address, Vector<Object> accumulator) {
        // "//project/254/56" is looked up as "254/56". The value added is the tagged object held
        // in the stored LabeledPair.
        String ids = normalizePath(address);
        Object ao;

        // Scan index
        ao = addressIndex.get(ids);

        if (ao == null) {
            // not found
            return 0;
        } else {
            accumulator.add(((LabeledPair) ao).getSecond());

            return 1;
        }
    }

    /**
     * Lookup database for tag and place any match in given vector
     *
     * @param address     Tag used to identify the target entity
     * @param accumulator Accumulates database set of results
     * @return int number of matches
     */
    private int addByTag(String address, Vector<Object> accumulator) {
        Object[] aa = null;
        // The whole normalized address is treated as one tag name. It is not split on '/'.
        String ids = normalizePath(address);

        // Scan index
        aa = tagNameIndex.valuesFor(ids);

        if (aa == null) {
            // not found
            return 0;
        } else {
            for (int i = 0; i < aa.length; i++) {
                LabeledPair lp = (LabeledPair) aa[i];

                // Only the tagged object (second) is added; its parent and path are dropped.
                accumulator.add(lp.second);
            }

            return aa.length;
        }
    }

    /**
     * Locate tag database entry for given oid
     *
     * @param address String oid
     * @return String path address of oid
     */
    private String lookupOidAddress(String address) {
        LabeledPair lp = oidIndex.findEntry(address);

        if (lp != null) {
            return lp.label;
        }

        return null;
    }

    /**
     * Lookup addresses associated with the given tag.
     * Multiple return elements are returned should tag correspond to multiple addresses
     * (e.g. an application and a group entry but tag is repeated).
     *
     * @param tag String tag key to find within database
     * @return null if tag not find OR array of n addresses (n > 0 since n==0 results in null array)
     */
    public final String[] getTagAddresses(String tag) {
        // Returns either an OID path (for "!<oid>") or the paths of all objects carrying a tag
        // name.
        String tag1 = normalizePath(tag);

        if (tag1 == null) return null;

        // Strip ! character (if present) -- now test for OID reference
        boolean stripped = false;

        // A lone "!" is not treated as a prefix, so it falls through to the tag name lookup, where
        // tagnamePrefix decides.
        if (tag1.length() > 1) {
            if (tag1.startsWith("!")) {
                stripped = true;
            }
        }

        if (stripped) {
            try {
                tag1 = tag1.substring(1);

                String[] qs1 = new String[1];
                LabeledPair lp = oidIndex.findEntry(tag1);
                // On an OID hit, the result is the object's indexed path, which is null for
                // objects indexed without an address.
                qs1[0] = lp != null ? lp.label : null;
                // oid lookup succeeded
                if (qs1[0] != null)
                    return qs1;

            } catch (NumberFormatException nfe) {

                return null;
            }
        }

        // tag name lookup
        if (!stripped && tagnamePrefix) {
            return null;
        }

        Object[] vs1 = tagNameIndex.valuesFor(normalizePath(tag1));

        Vector<String> v = new Vector<>();

        // Collect results and convert to correct container
        if (vs1 != null) {
            for (int i = 0; i < vs1.length; i++) {
                LabeledPair lp = (LabeledPair) vs1[i];

                v.add(lp.label);
            }

            // check for assignment of zero length array
            if (v.size() > 0) {
                String[] qs = new String[v.size()];

                for (int i = 0; i < v.size(); i++) {
                    qs[i] = v.get(i);
                }

                return qs;
            }
        }

        // no match
        return null;
    }

    /**
     * Translate path to tag
     *
     * @param address String position path
     * @return String tag corresponding to db address
     */
    public final String getTagName2(String address) {
        String tag = null;

        if (address == null) {
            return tag;
        }

        String ids = normalizePath(address);
        Object ao = addressIndex.get(ids);

        // An address that is not indexed gives null, as does an entry whose object carries no tag.
        if (ao instanceof LabeledPair) {
            LabeledPair lp = (LabeledPair) ao;

            ao = lp.second;

            if (ao instanceof TaggedCBusEntityType) {
                TaggedCBusEntityType tcbet = (TaggedCBusEntityType) ao;

                tag = tcbet.getTagName();
            } else {
                return null;
            }
        }

        return tag;
    }

    /**
     * Translate address to tag OID
     *
     * @param address String address optionally starting with network space //project
     * @return String oid corresponding to the given address (or null if not found)
     */
    public final String getOid(String address) {
        String oid = null;

        if (address == null) {
            return oid;
        }

        String ids = normalizePath(address);
        Object ao = addressIndex.get(ids);

        if (ao instanceof LabeledPair) {
            LabeledPair lp = (LabeledPair) ao;

            ao = lp.second;

            if (ao instanceof TaggedCBusEntityType) {
                TaggedCBusEntityType tcbet = (TaggedCBusEntityType) ao;

                oid = tcbet.getOID();
            } else {
                return null;
            }
        }

        return oid;
    }

    /**
     * Eliminate addresses starting with double slash ... "//"
     *
     * @param ids1 address
     * @return address without the network space prefix
     */
    static String normalizePath(String ids1) {
        if (ids1 == null) return null;

        // The "//" form names the project first. For "//myproj/254/56/1" the result is "254/56/1",
        // and "//myproj" alone gives "". Shorter inputs such as "//" or "//x" are returned
        // unchanged.
        if (ids1.startsWith("//")) {
            // May be network space address
            // If contains third element, network space, remove prefix
            if (ids1.length() > 3) {
                int sx = ids1.indexOf("/", 2);

                // sx > 2 excludes "///…", where the project part would be empty. That input is
                // returned unchanged.
                if (sx > 2) {
                    ids1 = ids1.substring(sx + 1, ids1.length());
                }

                // project only address
                else if (sx == -1) {
                    ids1 = "";
                }
            }
        }

        return ids1;
    }

    /**
     * Utility method to find and package whatever object is
     * identifed by the initial elements of the given address.
     * Consumes the matched tokens from the given tokenizer.
     *
     * @param stok tokenized element
     * @param initStr initial string from which tokens were derived
     * @param initEntry Vector receives the parent of each returned object
     * @return Object[] containing all derived terms
     */
    private Object[] resolveTokens(StringTokenizer stok,
                                   String initStr,
                                   Vector<Object> initEntry) {

        // tx counts tokens read from the private copy stok1. Only on a match is that many consumed
        // from the caller's stok, so the caller resumes right after the resolved part.
        int tx = 0;
        boolean stripped = false;
        StringTokenizer stok1 = null;

        stok1 = new StringTokenizer(initStr, "/", false);

        if (!stok1.hasMoreTokens())
            return null;

        String sx1;

        // examine first element
        try {
            sx1 = stok1.nextToken();
            tx++;
        } catch (NoSuchElementException nsee) {
            return null;
        }

        // Strip ! character (if present)
        if (sx1.length() > 1) {
            if (sx1.startsWith("!")) {
                stripped = true;
            }
        }

        // "!<oid>" jumps straight to any indexed object. On a miss it goes on to the tag name
        // lookup without the '!'.
        if (stripped) {
            try {
                sx1 = sx1.substring(1);
                LabeledPair lp = this.oidIndex.findEntry(sx1);

                // oid lookup succeeded
                if (lp != null) {
                    Object[] aos = new Object[1];
                    aos[0] = lp.second;
                    // The parent from the OID index is returned through initEntry at the same
                    // position as the object in the result.
                    initEntry.add(lp.first);

                    // skip used tokens
                    for (int i = 0; i <= tx - 1; i++) {
                        stok.nextToken();
                    }

                    return aos;
                }

                // fall through expectation
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        // Lookup tag
        Object[] vs1 = null;
        boolean priv = false;
        Network dbNet = null;

        // Check tagnamePrefix override on database lookup
        if (stripped || !tagnamePrefix) {
            vs1 = tagNameIndex.valuesFor(sx1);
        }

        // tagged match in database within any context
        if (vs1 != null) {
            // consume elements, return tag entries
            for (int i = 0; i <= tx - 1; i++) {
                stok.nextToken();
            }

            // Matched tag names are contained in LabeledPairs
            Object[] rs = new Object[vs1.length];

            for (int i = 0; i < vs1.length; i++) {
                LabeledPair lp = (LabeledPair) vs1[i];
                rs[i] = lp.second;

                LabeledPair lp1 = (LabeledPair) vs1[i];
                initEntry.add(lp1.first);
            }

            return rs;
        }

        // "p" indicates private (unit) space
        if (sx1.equalsIgnoreCase("p")) {
            priv = true;

            // also means must have sub addressing...
            if (stok1.hasMoreTokens()) {
                sx1 = stok1.nextToken();
                tx++;
            } else {
                return null;
            }
        }

        // Address (remember object)
        LabeledPair lp = addressIndex.findEntry(sx1);

        // network address lookup
        if (lp != null)
            if (lp.second instanceof Network) {
                dbNet = (Network) lp.second;
            } else {
                // Non network object lookup
                return null;
            }

        // no network referenced
        if (dbNet == null) {
            return null;
        }

        if (!stok1.hasMoreTokens()) {
            // Found network, consume and return
            for (int i = 0; i < tx; i++) {
                stok.nextToken();
            }

            Object[] rs = new Object[1];

            rs[0] = dbNet;
            initEntry.add(lp.first);

            return rs;
        }

        // lookup application or unit by address
        sx1 = stok1.nextToken();
        tx++;

        // token specified that locator is private space
        if (sx1.equalsIgnoreCase("p")) {
            priv = true;

            if (stok1.hasMoreTokens()) {
                sx1 = stok1.nextToken();
                tx++;
            } else {
                return null;
            }
        }

        TaggedCBusEntityType obj = null;

        // Unit and application numbers may be decimal or "$"-prefixed hex. A malformed hex value
        // throws NumberFormatException.
        if (priv) obj = findUnit(dbNet, sx1);
        else obj = findApplication(dbNet, sx1);

        // Cannot resolve to unit or application
        if (obj == null) {
            // Back off to smaller set of matches
            tx--;

            // Found network, consume and return
            for (int i = 0; i < tx; i++) {
                stok.nextToken();
            }

            Object[] rs = new Object[1];

            rs[0] = dbNet;
            initEntry.add(lp.first);

            return rs;
        }

        // Found "best" object for right now
        TaggedCBusEntityType best = obj;

        // Attempt to traverse deeper
        if (!stok1.hasMoreTokens()) {
            for (int i = 0; i < tx; i++) {
                stok.nextToken();
            }

            Object[] rs = new Object[1];

            if (priv) {
                rs[0] = (Unit) obj;
                // The parent recorded for a unit or application is the tagged network object, not
                // its index pair.
                initEntry.add(dbNet);
            } else {
                rs[0] = (Application) obj;
                initEntry.add(dbNet);
            }

            return rs;
        }

        sx1 = stok1.nextToken();
        tx++;

        if (priv) {
            // input or output of unit
            Unit unit = (Unit) obj;

            int oix = indexOfOutput(unit, sx1);
            // When a unit has both an input and an output with the same number, the input wins.
            int iix = indexOfInput(unit, sx1);

            if (iix >= 0) {
                Input node = unit.getInput(iix);
                obj = (TaggedCBusEntityType) node;
            } else if (oix >= 0) {
                Output node = unit.getOutput(oix);
                obj = (TaggedCBusEntityType) node;
            } else obj = null;
        } else {
            Application app = (Application) obj;

            // lookup group, netvar or device
            Group node = findGroup(app, sx1);

            if (node != null)
                obj = (TaggedCBusEntityType) node;
            else {
                NetVar nv = findNetVar(app, sx1);

                if (nv != null)
                    obj = (TaggedCBusEntityType) nv;
                else {
                    // device
                    int idx2 = indexOfDevice(app, sx1);
                    obj = idx2 >= 0 ? app.getDevice(idx2) : null;
                }
            }
        }

        // Cannot resolve below unit or application
        if (obj == null) {
            // Back off to smaller set of matches
            tx--;

            // consume tokens (to best match)
            for (int i = 0; i < tx; i++) {
                stok.nextToken();
            }

            Object[] rs = new Object[1];

            if (priv) {
                rs[0] = (Unit) best;
                // When the next level does not resolve, the result stays the unit or application
                // itself. The parent recorded is that same object, not the network.
                initEntry.add(best);
            } else {
                rs[0] = (Application) best;
                initEntry.add(best);
            }

            return rs;
        }

        // channel of device
        if (obj instanceof Device) {
            if (!stok1.hasMoreTokens()) {
                for (int i = 0; i < tx; i++) {
                    stok.nextToken();
                }

                Object[] rs = new Object[1];

                rs[0] = obj;
                initEntry.add(best);

                return rs;
            }

            sx1 = stok1.nextToken();
            tx++;

            Device node = (Device) obj;

            Channel node1 = findChannel(node, sx1);

            if (node1 != null) {
                Object[] rs = new Object[1];

                rs[0] = node1;

                // consume elements
                for (int i = 0; i < tx; i++) {
                    stok.nextToken();
                }

                initEntry.add(obj);

                return rs;
            } else {
                Object[] rs = new Object[1];

                rs[0] = obj;

                // do not consume the channel token
                tx--;

                // consume elements
                for (int i = 0; i < tx; i++) {
                    stok.nextToken();
                }

                initEntry.add(best);

                return rs;
            }
        } else if (!priv) {
            // not private, levels available below groups

            Level level = null;

            // Groups and net variables can have levels below them, e.g. "254/56/1/3".
            if (stok1.hasMoreTokens()) {
                sx1 = stok1.nextToken();
                tx++;

                level = obj instanceof NetVar ? findNetVarLevel((NetVar) obj, sx1) : findLevel((Group) obj, sx1);

                // do not consume the token if no level matched
                if (level == null) tx--;
            }

            if (level == null) {
                // consume elements
                for (int i = 0; i < tx; i++) {
                    stok.nextToken();
                }

                Object[] rs = new Object[1];

                rs[0] = obj;
                initEntry.add(best);

                return rs;
            } else { // return level as distinct match result
                Object[] rs = new Object[1];
                rs[0] = level;

                // consume elements
                for (int i = 0; i < tx; i++) {
                    stok.nextToken();
                }

                // return level plus enclosing group
                initEntry.add(obj);

                return rs;
            }
        } else {
            Object[] rs = new Object[1];
            rs[0] = obj;

            // consume elements
            for (int i = 0; i < tx; i++) {
                stok.nextToken();
            }

            // return terminal plus enclosing unit
            initEntry.add(best);

            return rs;
        }
    }

    /**
     * Locate the unit matching the given unit address within the given network
     *
     * @param dbNet Network to search for unit address
     * @param uia0  unit address
     * @return Unit tagged object matching address
     */
    private Unit findUnitAt(Network dbNet, int uia0) {
        String uad = String.valueOf(uia0);

        return findUnit(dbNet, uad);
    }

    /**
     * Locate unit referenced by unit address string
     *
     * @param dbNet Network to refer to
     * @param uad The unique unit address
     * @return Unit matching address
     */
    private Unit findUnit(Network dbNet, String uad) {
        int ux = indexOfUnit(dbNet, uad);

        if (ux < 0) return null;

        return dbNet.getUnit(ux);
    }

    /**
     * Locate array index of unit
     *
     * @param dbNet Network to search
     * @param uId   Unit identifier
     * @return int location of unit within network
     */
    private int indexOfUnit(Network dbNet, String uId) {
        String uia = uId;

        // Accept leading $ as hexadecimal prefix
        if (uia.startsWith("$")) {
            // "$" marks a hex number: "$1F" becomes "31" before comparing with the stored decimal
            // address segment. Bad hex digits throw NumberFormatException.
            int uxt = Integer.valueOf(uia.substring(1, uia.length()), 16).intValue();
            uia = Integer.valueOf(uxt).toString();
        }

        Unit[] daus = dbNet.getUnit();

        for (int i = 0; i < daus.length; i++) {
            // Units are matched on the last segment of their stored address, so "254/p/12" and
            // "12" both match "12".
            String uid = lastSegment(daus[i].getAddress());

            if (uia.equals(uid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Lookup referenced application
     *
     * @param dbNet Network
     * @param aia1  String app index address
     * @return Application referenced by address within given network
     */
    private Application findApplication(Network dbNet, String aia1) {
        String aia = aia1;

        // Accept leading $ as hexadecimal prefix
        if (aia.startsWith("$")) {
            int uxt = Integer.valueOf(aia.substring(1, aia.length()), 16).intValue();
            aia = Integer.valueOf(uxt).toString();
        }

        int aix = -1;

        Application[] das = dbNet.getApplication();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (aia.equals(sal)) {
                // use index
                aix = i;
                break;
            }
        }

        if (aix < 0) return null;

        return dbNet.getApplication(aix);
    }

    /**
     * Index of application
     *
     * @param dbNet Network
     * @param aia1  String application index
     * @return int Index of application in address series
     */
    private int indexOfApplication(Network dbNet, String aia1) {
        String aia = aia1;

        // Accept leading $ as hexadecimal prefix
        if (aia.startsWith("$")) {
            int uxt = Integer.valueOf(aia.substring(1, aia.length()), 16).intValue();
            aia = Integer.valueOf(uxt).toString();
        }

        Application[] das = dbNet.getApplication();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (aia.equals(sal)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Search application for matching entry (group, netvar or device) for the given address string
     *
     * @param app  Application to search in
     * @param dix3 String address
     * @return Object application child associated with the address string
     */
    private Object findChild(Application app, String dix3) {
        // Check group
        Group gp = findGroup(app, dix3);

        if (gp != null) {
            return gp;
        } else {
            NetVar nv = findNetVar(app, dix3);

            if (nv != null)
                return nv;
            else {
                int idx2 = indexOfDevice(app, dix3);

                return idx2 < 0 ? null : app.getDevice(idx2);
            }
        }
    }

    /**
     * Lookup group within application by referencing group address
     *
     * @param app  Application to resolve into
     * @param grid String group address
     * @return Group group matching address found
     */
    final Group findGroup(Application app, String grid) {
        int dax = indexOfGroup(app, grid);

        if (dax < 0) return null;

        return app.getGroup(dax);
    }

    /**
     * Resolve group address into an index
     *
     * @param app  Application to search within
     * @param grid1 String group address
     * @return int Index of group
     */
    final int indexOfGroup(Application app, String grid1) {
        String grid = grid1;

        // Accept leading $ as hexadecimal prefix
        if (grid.startsWith("$")) {
            // "$38" refers to group 56, matching the decimal addresses written when groups are
            // imported.
            int uxt = Integer.valueOf(grid.substring(1, grid.length()), 16).intValue();
            grid = Integer.valueOf(uxt).toString();
        }

        Group[] dgs = app.getGroup();

        for (int i = 0; i < dgs.length; i++) {
            String qid = lastSegment(dgs[i].getAddress());

            if (grid.equals(qid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Lookup referenced level within group
     *
     * @param dngp Group parent
     * @param lid String level address
     * @return Level referenced by the address
     */
    private Level findLevel(Group dngp, String lid) {
        String aia = lid;

        // Accept leading $ as hexadecimal prefix
        if (aia.startsWith("$")) {
            int uxt = Integer.valueOf(aia.substring(1, aia.length()), 16).intValue();
            aia = Integer.valueOf(uxt).toString();
        }

        int aix = -1;

        Level[] das = dngp.getLevel();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (aia.equals(sal)) {
                // use index
                aix = i;
                break;
            }
        }

        if (aix < 0) return null;

        return dngp.getLevel(aix);
    }

    /**
     * Lookup referenced level within network variable
     *
     * @param nv  NetVar parent
     * @param lid String level address
     * @return Level referenced by the address, or null
     */
    private Level findNetVarLevel(NetVar nv, String lid) {
        String aia = lid;

        // Accept leading $ as hexadecimal prefix
        if (aia.startsWith("$")) {
            int uxt = Integer.valueOf(aia.substring(1, aia.length()), 16).intValue();
            aia = Integer.valueOf(uxt).toString();
        }

        Level[] das = nv.getLevel();

        for (int i = 0; i < das.length; i++) {
            if (aia.equals(lastSegment(das[i].getAddress()))) {
                return das[i];
            }
        }

        return null;
    }

    /**
     * Find array index of level
     *
     * @param dngp Group parent of level
     * @param lid level address sub component
     * @return int array index of level
     */
    private int indexOfLevel(Group dngp, String lid) {
        String aia = lid;

        // Accept leading $ as hexadecimal prefix
        if (aia.startsWith("$")) {
            int uxt = Integer.valueOf(aia.substring(1, aia.length()), 16).intValue();
            aia = Integer.valueOf(uxt).toString();
        }

        Level[] das = dngp.getLevel();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (aia.equals(sal)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Resolve network variable within application
     *
     * @param dngp application parent
     * @param lid  String network variable address
     * @return NetVar Network variable entry
     */
    private NetVar findNetVar(Application dngp, String lid) {
        int dax = indexOfNetVar(dngp, lid);

        if (dax < 0) return null;

        return dngp.getNetVar(dax);
    }

    /**
     * Resolve index of netvar
     *
     * @param dngp Application
     * @param lid1 String address component
     * @return int Array index of network variable
     */
    private int indexOfNetVar(Application dngp, String lid1) {
        String lid = lid1;

        // Accept leading $ as hexadecimal prefix
        if (lid.startsWith("$")) {
            int uxt = Integer.valueOf(lid.substring(1, lid.length()), 16).intValue();
            lid = Integer.valueOf(uxt).toString();
        }

        NetVar[] das = dngp.getNetVar();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (lid.equals(sal)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Locate device within application
     *
     * @param dngp Application
     * @param lid String address component referencing device
     * @return Device located device
     */
    private Device findDevice(Application dngp, String lid) {
        int dax = indexOfDevice(dngp, lid);

        if (dax < 0) return null;

        return dngp.getDevice(dax);
    }

    /**
     * Find array index of device within application
     *
     * @param dngp Application
     * @param lid1 String device address
     * @return int array index of device, or -1
     */
    private int indexOfDevice(Application dngp, String lid1) {
        String lid = lid1;

        // Accept leading $ as hexadecimal prefix
        if (lid.startsWith("$")) {
            int uxt = Integer.valueOf(lid.substring(1, lid.length()), 16).intValue();
            lid = Integer.valueOf(uxt).toString();
        }

        Device[] das = dngp.getDevice();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (lid.equals(sal)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Locate measurement channel with measurement device
     *
     * @param dngp Device (application sub type)
     * @param lid address of child element (channel)
     * @return Channel channel measurement unit
     */
    private Channel findChannel(Device dngp, String lid) {
        int cix = indexOfChannel(dngp, lid);

        if (cix < 0) return null;

        return dngp.getChannel(cix);
    }

    /**
     * Find array index of channel within device address
     *
     * @param dngp Device
     * @param lid1 child identifier
     * @return int array index in address series for given child identifier
     */
    private int indexOfChannel(Device dngp, String lid1) {
        String lid = lid1;

        // Accept leading $ as hexadecimal prefix
        if (lid.startsWith("$")) {
            int uxt = Integer.valueOf(lid.substring(1, lid.length()), 16).intValue();
            lid = Integer.valueOf(uxt).toString();
        }

        Channel[] das = dngp.getChannel();

        for (int i = 0; i < das.length; i++) {
            String sal = lastSegment(das[i].getAddress());

            if (lid.equals(sal)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Resolve given address into input or output of unit
     *
     * @param unidd Unit container
     * @param addr  string index reference
     * @return Object input or output
     */
    private Object findTerminal(Unit unidd, String addr) {
        Object obj = null;

        int oix = indexOfOutput(unidd, addr);
        int iix = indexOfInput(unidd, addr);

        if (iix >= 0) {
            Input node = unidd.getInput(iix);
            obj = (Object) node;
        } else if (oix >= 0) {
            Output node = unidd.getOutput(oix);
            obj = (Object) node;
        } else obj = null;

        return obj;
    }

    /**
     * Resolve output address into array index
     *
     * @param unidd Unit to search for given output address
     * @param addr1 string index reference
     * @return int Index corresponding to given output identifier
     */
    private int indexOfOutput(Unit unidd, String addr1) {
        String addr = addr1;

        // Accept leading $ as hexadecimal prefix
        if (addr.startsWith("$")) {
            int uxt = Integer.valueOf(addr.substring(1, addr.length()), 16).intValue();
            addr = Integer.valueOf(uxt).toString();
        }

        Output[] unio = unidd.getOutput();

        for (int i = 0; i < unio.length; i++) {
            String p1 = lastSegment(unio[i].getAddress());

            if (addr.equals(p1)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Resolve index of given input address
     *
     * @param unidd Unit container
     * @param addr1 Address to search for in unit
     * @return int Index of given input address
     */
    private int indexOfInput(Unit unidd, String addr1) {
        String addr = addr1;

        // Accept leading $ as hexadecimal prefix
        if (addr.startsWith("$")) {
            int uxt = Integer.valueOf(addr.substring(1, addr.length()), 16).intValue();
            addr = Integer.valueOf(uxt).toString();
        }

        Input[] unio = unidd.getInput();

        for (int i = 0; i < unio.length; i++) {
            if (addr.equals(lastSegment(unio[i].getAddress()))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Find and return the value associated with the given address and level tag
     *
     * @param levelTag String tag of the level
     * @param address  String address of the network variable
     * @return numerical value (0..255) associated with level tag property
     */
    public final int getLevelValue(String levelTag, String address) {

        // String pre-conditions
        if (levelTag == null || address == null)
            throw new NumberFormatException("Bad tag or address");

        // Find entry
        Vector<Object> v = new Vector<>();

        // Requires an exact address index hit, e.g. "254/203/5". Tag names are not accepted for
        // the address.
        int rc = addByAddress(address, v);

        // Assert match from address...
        if (rc != 1)
            throw new NumberFormatException("Bad tag or address");

        Object vo = v.get(0);

        Level[] lso;
        NetVar nv;

        // Netvariable expected at index zero
        if (vo instanceof NetVar) {
            nv = (NetVar) vo;

            lso = nv.getLevel();

            // get tag corresponding to name in association with address
            if (lso != null)
                for (int i2 = 0; i2 < lso.length; i2++) {
                    String tag = lso[i2].getTagName();

                    // Level tags are compared case-sensitively, and the first level with a
                    // matching tag is used.
                    if (tag != null)
                        if (tag.equals(levelTag)) {
                            // Found correct property
                            String lvs = lso[i2].getValue();

                            /* throws NumberFormatException */
                            return AddressResolver.parseNumberInRange(lvs, 0, 255);
                        }
                }
        }

        // no level property value...
        throw new NumberFormatException("Tag not found");
    }

    /**
     * Create typical installation detail
     *
     * @return InstallationDetail the database installation detail entry
     */
    private static InstallationDetail createInstallationDetail() {
        InstallationDetail dbID = new InstallationDetail();
        Installer dbInstaller = new Installer();

        dbInstaller.setName("[unknown]");
        dbID.setInstaller(dbInstaller);

        dbID.setHardwareLocation("[unknown]");
        dbID.setSystemLocation("[unknown]");

        String localHost = "[unknown]";

        try {
            // The host name is stored when it can be resolved; otherwise "[unknown]" is kept.
            localHost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            // keep "[unknown]"
        }

        dbID.setHostname(localHost);

        dbID.setOSName(System.getProperty("os.name"));
        dbID.setOSVersion(System.getProperty("os.version"));
        dbID.setHardwarePlatform("[unknown]");
        dbID.setMaintenanceEmail("[unknown]");

        return dbID;
    }

    /**
     * Create project for tag database and populate with the live networks
     *
     * @return Project project for installation
     */
    private Project createProject() {
        Project dpo = new Project(); // Project object

        // The project's tag name and address are both the project address, e.g. "project".
        applyTagName(dpo, projectAddress);
        dpo.setAddress(projectAddress);
        dpo.setDescription("C-Bus project generated from live network by C-Gate " +
                Clock.getVersion());

        // Import networks from the live installation
        importNetworks(this.projectAddress, dpo);

        return dpo;
    }

    /**
     * Iterate networks and extract all related items (units and applications contained therein)
     *
     * @param project String project data address
     * @param dpo     Project tagged object project
     */
    private void importNetworks(String project, Project dpo) {
        com.brinono.cgate.project.Project cgp = null;

        try {
            // An unknown project yields an empty Project with no networks, not an error.
            cgp = ProjectRegistry.getProject(project);
        } catch (ProjectException pe) {
        }

        if (cgp != null) {
            // Import individual networks
            Vector vn = cgp.getNetworks();

            if (vn != null) {
                for (Enumeration enum0 = vn.elements(); enum0.hasMoreElements(); ) {
                    CBusBaseNetwork dno = (CBusBaseNetwork) enum0.nextElement();
                    if (dno instanceof PhantomNetwork) continue;

                    Network dn = new Network();
                    // Default tags build on each other: "n254" for the network, then "n254_a56",
                    // "n254_a56_g1" and so on below it.
                    applyTagName(dn, "n" + dno.networkNumber);
                    // network address within installation is taken as an attribute
                    dn.setAddress(dno.networkNumber);
                    dn.setNetworkNumber("0xff");
                    Interface nid = new Interface();
                    nid.setInterfaceType(dno.getInterfaceType());
                    nid.setInterfaceAddress(dno.getInterfaceAddress());

                    dn.setInterface(nid);

                    // Applications attached to network
                    importApplications(dn, dno);

                    // Units attached to network
                    importUnits(dn, dno);

                    dpo.addNetwork(dn);
                }
            }
        }
    }

    /**
     * Add the applications of the live network to the tagged network
     *
     * @param dns Network Application database object
     * @param dno CBusBaseNetwork Application source object
     */
    private void importApplications(Network dns, CBusBaseNetwork dno) {
        // Applications 0 to 254 are imported. getApplication(i, false) is assumed to only look up
        // and never create, so absent applications are skipped.
        for (int i = 0; i < 255; i++) {
            CBusApplication a = dno.getApplication(i, false);
            if (a == null) continue;

            Application da = new Application();
            applyTagName(da, "n" + dno.networkNumber + "_a" + Integer.toString(i));

            da.setAddress(Integer.toString(i));
            importApplicationItems(da, a);
            dns.addApplication(da);
        }
    }

    /**
     * Traverse application, populating database object with equivalent items
     *
     * @param dda    Tagged application (where items should be added)
     * @param cgapp  Live application
     */
    private void importApplicationItems(Application dda,
                                        CBusApplication cgapp) {
        // Lighting application
        if (cgapp instanceof CBusLightingApplication) {
            // Sequential search
            for (int gx = 0; gx < 255; gx++) {
                // Only lighting applications get groups, using tags like "n254_a56_g1".
                ApplicationGroup ag = cgapp.findTerminal(gx);

                if (ag != null) {
                    Group gd = new Group();
                    applyTagName(gd, dda.getTagName() + "_g" + Integer.toString(gx));
                    gd.setAddress(Integer.toString(gx));
                    gd.setArea(ag.active);
                    // Add to application
                    dda.addGroup(gd);
                }
            }

            return;
        } else if (cgapp instanceof CBusMeasurementApplication) {
            CBusMeasurementApplication cga2 = (CBusMeasurementApplication) cgapp;

            // index from application
            for (int ix = 0; ix < 256; ix++) {
                MeasurementDevice di = cga2.getDevice(ix, false);

                if (di != null) {
                    Device dd = new Device();
                    applyTagName(dd, dda.getTagName() + "_d" + Integer.toString(ix));
                    dd.setAddress(Integer.toString(ix));

                    for (int ci = 0; ci < MeasurementDevice.getChannelCount(); ci++) {
                        com.brinono.cgate.cbus.app.measurement.Channel ch = di.getChannel(ci);

                        if (ch != null) {
                            Channel cd = new Channel();
                            // Channel tags are 1-based, e.g. "_c1" for channel index 0. The stored
                            // address is the 0-based channel number, which updateChannels matches.
                            applyTagName(cd, dd.getTagName() + "_c" + Integer.toString(ci + 1));

                            cd.setAddress(Integer.toString(ci));

                            dd.addChannel(cd);
                        }
                    }

                    dda.addDevice(dd);
                }
            }

            return;
        }

        // Other application types use net variables
        for (int i = 0; i < cgapp.getCount(); i++) {
            BusNetVar nv = cgapp.getNetVar(i);

            if (nv != null) {
                NetVar net = new NetVar();
                applyTagName(net, dda.getTagName() + "_nv" + Integer.toString(i));

                // offset is used as address
                net.setAddress(Integer.toString(i));

                dda.addNetVar(net);
            }
        }
    }

    /**
     * Fill network structure with Unit entries as described by the network
     *
     * @param dns Tagged installation object network
     * @param dno Live network source
     */
    private void importUnits(Network dns,
                             CBusBaseNetwork dno) {

        // Units 0 to 255 are imported, covering the same range as updateUnits and verifyNetwork.
        for (int i = 0; i < 256; i++) {
            CBusUnit u = dno.getUnit(i);

            if (u != null) {
                // unit number as db member (enclosing network has number)
                Unit unit = new Unit();
                // Unit tags are built from the network's tag, e.g. "n254_u12". updateUnit builds
                // them from the network address instead.
                applyTagName(unit, dns.getTagName() + "_u" + Integer.toString(i));
                unit.setAddress(Integer.toString(i));
                unit.setUnitType(u.getUnitType());
                unit.setFirmwareVersion(u.getFirmwareVersion());
                unit.setFirmwareVersion2(u.getFirmwareVersion2());
                unit.setUnitName(u.getUnitName());

                // Catalog and patch
                unit.setCatalogNumber(u.getCatalogNumber());
                unit.setPatchVersion(u.getPatchVersion());

                // Output terminals are tagged and added to the unit
                if (u instanceof CBusOutputUnit) {
                    CBusOutputUnit cou = (CBusOutputUnit) u;

                    int noc = cou.outputCount;

                    for (int off = 0; off < noc; off++) {
                        Output cd = new Output();
                        cd.setAddress(Integer.toString(off + 1));
                        applyTagName(cd, unit.getTagName() + "_o" + Integer.toString(off + 1));
                        unit.addOutput(cd);
                    }
                }

                if (u instanceof CBus2OutputUnit) {
                    CBus2OutputUnit cou = (CBus2OutputUnit) u;

                    int noc = cou.outputCount;

                    for (int off = 0; off < noc; off++) {
                        Output cd = new Output();
                        cd.setAddress(Integer.toString(off + 1));
                        applyTagName(cd, unit.getTagName() + "_o" + Integer.toString(off + 1));
                        unit.addOutput(cd);
                    }
                }

                // Extended version of unit?
                if (u instanceof CBus2Unit) {
                    CBus2Unit cu2 = (CBus2Unit) u;

                    unit.setSerialNumber(cu2.getSerial());
                }

                // If an input unit, setup input terminals
                if (u instanceof CBusGeneralInputUnit) {
                    CBusGeneralInputUnit cgiu = (CBusGeneralInputUnit) u;

                    int nic = cgiu.getChannelCount();

                    for (int ic = 0; ic < nic; ic++) {
                        Input inx = new Input();
                        inx.setAddress(Integer.toString(ic + 1));
                        // Inputs are tagged "_c<n>" on import, while updateInputs tags new ones
                        // "_i<n>". Both are addressed 1-based.
                        applyTagName(inx, unit.getTagName() + "_c" + Integer.toString(ic + 1));
                        unit.addInput(inx);
                    }
                }

                // Get program blocks
                Enumeration pei = u.getProgramBlocks();

                if (pei != null) {
                    while (pei.hasMoreElements()) {
                        ProgramBlockData pd = (ProgramBlockData) pei.nextElement();

                        ProgramBlock pde = new ProgramBlock();
                        // Each live program block is copied field by field into a new tagged
                        // ProgramBlock.
                        pde.setBytes(pd.getBytes());
                        pde.setStart(pd.getStart());
                        pde.setType(pd.getType());

                        unit.addProgramBlock(pde);
                    }
                }

                // Add unit to network
                dns.addUnit(unit);
            }
        }
    }

    /**
     * Merge the applications of the live network into the tagged network
     *
     * @param dns        Tagged network to be updated
     * @param dno        Live network from which items are to be transferred
     * @param useAppName If true, new applications are tagged with the application's own name
     */
    private void updateApplications
    (Network dns,
     CBusBaseNetwork dno,
     boolean useAppName) {
        for (int appi = 0; appi < 255; appi++) {
            CBusApplication dno2 = dno.getApplication(appi, false);

            if (dno2 == null) continue;

            // Find existing
            Application dds = findApplication(dns, Integer.toString(appi));

            if (dds == null) {
                // add new application to network
                dds = new Application();

                if (useAppName)
                    applyTagName(dds, dno2.getName());
                else
                    applyTagName(dds, "n" + dno.networkNumber + "_a" + Integer.toString(appi));

                dds.setAddress(Integer.toString(appi));
                dns.addApplication(dds);
            }

            updateApplicationItems(dds, dno2);
        }
    }

    /**
     * Create/update application elements according to the given source entity
     *
     * @param dds application to update with the contents of the live installation
     * @param dds2 live application
     */
    private void updateApplicationItems(Application dds,
                                        CBusApplication dds2) {
        // Lighting application
        if (dds2 instanceof CBusLightingApplication) {
            for (int groi = 0; groi < 255; groi++) {
                ApplicationGroup group = dds2.findTerminal(groi);

                if (group != null) {
                    Group cd;
                    // Groups already in the database keep their tag. Only area and phantom are
                    // refreshed from the live group.
                    int cx = indexOfGroup(dds, Integer.toString(groi));

                    if (cx < 0) {
                        cd = new Group();
                        applyTagName(cd, dds.getTagName() + "_g" + Integer.toString(groi));
                        cd.setAddress(Integer.toString(groi));
                        dds.addGroup(cd);
                    } else
                        cd = dds.getGroup(cx);

                    if (cd != null) {
                        // update area if changed
                        cd.setArea(group.active);
                        // update phantom may have changed
                        cd.setPhantom(group instanceof CBusPhantomGroup);
                    }
                }
            }

            return;
        } else if (dds2 instanceof CBusMeasurementApplication) {
            CBusMeasurementApplication mia = (CBusMeasurementApplication) dds2;

            // index from application
            for (int ix = 0; ix < 256; ix++) {
                Device cd = null;
                MeasurementDevice di = mia.getDevice(ix, false);

                if (di != null) {
                    // Existing devices are reused, and their channels are then brought in line
                    // with the live device.
                    int cx = indexOfDevice(dds, Integer.toString(ix));

                    if (cx < 0) {
                        cd = new Device();
                        applyTagName(cd, dds.getTagName() + "_d" + Integer.toString(ix));
                        cd.setAddress(Integer.toString(ix));
                        dds.addDevice(cd);
                    } else
                        cd = dds.getDevice(cx);

                    updateChannels(di, cd);
                }
            }

            return;
        }

        // Other application types use net variables
        for (int netvi = 0; netvi < dds2.getCount(); netvi++) {
            NetVar nv = null;
            BusNetVar cnv = dds2.getNetVar(netvi);

            if (cnv != null) {
                // var address
                int nx = indexOfNetVar(dds, Integer.toString(netvi));

                // Net variables are only ever added here, never removed, even when the live one
                // has gone.
                if (nx < 0) {
                    nv = new NetVar();
                    applyTagName(nv, dds.getTagName() + "_nv" + Integer.toString(netvi));
                    nv.setAddress(Integer.toString(netvi));
                    dds.addNetVar(nv);
                } else {
                    nv = dds.getNetVar(nx);
                }
            }
        }
    }

    /**
     * Channels are addressed 0-based here, "0" for the first, as on import. New channels get
     * 0-based tags, unlike the 1-based tags written on import.
     */
    private void updateChannels(MeasurementDevice di, Device cd) {
        // add new channels, remove missing ones
        for (int ci = 0; ci < MeasurementDevice.getChannelCount(); ci++) {
            com.brinono.cgate.cbus.app.measurement.Channel ch = di.getChannel(ci);

            Channel cd2 = null;

            int cx = indexOfChannel(cd, Integer.toString(ci));

            // Unlike groups and net variables, a channel that is gone from the live device is
            // removed from the database.
            if (ch == null && cx >= 0) {
                cd.removeChannelAt(cx); // remove
                continue;
            }

            if (ch != null) {
                if (cx < 0) {
                    cd2 = new Channel();
                    applyTagName(cd2, cd.getTagName() + "_c" + Integer.toString(ci));
                    cd2.setAddress(Integer.toString(ci));
                    cd.addChannel(cd2);
                } else
                    cd2 = cd.getChannel(cx);
            }
        }
    }

    /**
     * Rebuild units in network from the live network
     *
     * @param dn     Tag installation network to adjust
     * @param dn2    Source of real data to impart into real tag network
     * @param err    Error reporter for reporting conflicts in descriptors
     * @param keepex If true, units no longer on the live network are removed from the tag network
     */
    private void updateUnits(Network dn,
                             CBusBaseNetwork dn2,
                             ErrorReporter err,
                             boolean keepex) {
        // A live unit is always passed on. updateUnit returns at once for a null unit, so when no
        // tagged entry exists nothing happens.
        for (int u = 0; u <= 0xFF; u++) {
            CBusUnit srcu = dn2.getUnit(u);

            int ux = indexOfUnit(dn, Integer.toString(u));

            if (srcu == null && ux >= 0) {
                // The tagged unit is removed only when the caller asked for removal.
                if (keepex) {
                    dn.removeUnitAt(ux);
                }
            } else {
                // source unit does exist ... create/retain database entry
                updateUnit(dn, dn2, srcu);
            }
        }
    }

    /**
     * Merge tag values from actual unit to unit structure.
     * A tagged unit whose type or firmware no longer matches is moved aside
     * and replaced by a new entry.
     *
     * @param dn   Tag network being updated
     * @param dn2  Actual current network structure with latest realtime unit data
     * @param srcu Live unit
     */
    private void updateUnit(Network dn,
                            CBusBaseNetwork dn2,
                            CBusUnit srcu) {
        if (srcu == null)
            return; // no change

        Unit dbu;

        // The database index is found from the unit's own number, not from the loop counter in
        // updateUnits.
        int u = srcu.getUnitAddress();

        int ux = indexOfUnit(dn, Integer.toString(u));

        // add unit to project
        if (ux < 0) {
            dbu = new Unit();
            applyTagName(dbu, "n" + dn2.networkNumber + "_u" + Integer.toString(u));
            dbu.setAddress(Integer.toString(u));

            // Add unit to network
            dn.addUnit(dbu);
        } else {
            dbu = dn.getUnit(ux);

            // check for key change
            String md = dbu.getUnitType();
            String fw = dbu.getFirmwareVersion();

            // A stored type or firmware that is null counts as a change, so such a unit is always
            // moved aside and replaced.
            boolean smd = md != null && md.equals(srcu.getUnitType());
            boolean sfw = fw != null && fw.equals(srcu.getFirmwareVersion());

            if (smd && sfw) {
                // signature fields match: keep entry
            } else {
                // drop the unmatched unit from the address index
                removeFromAddressIndex(dbu);

                // clear address from db
                dbu.setAddress(null);

                SysEvent.log(5, 752,
                        TagDatabaseRegistry.getTagSignature(), "Unmatched unit moved aside, OID=" + dbu.getOID());

                dbu = new Unit();

                applyTagName(dbu, "n" + dn2.networkNumber + "_u" + Integer.toString(u));
                dbu.setAddress(Integer.toString(u));

                // Add unit to network
                dn.addUnit(dbu);
            }
        }

        // Unit changes:
        dbu.setUnitType(srcu.getUnitType());
        dbu.setFirmwareVersion(srcu.getFirmwareVersion());
        dbu.setFirmwareVersion2(srcu.getFirmwareVersion2());
        dbu.setUnitName(srcu.getUnitName());

        // Catalog and patch
        dbu.setCatalogNumber(srcu.getCatalogNumber());
        dbu.setPatchVersion(srcu.getPatchVersion());

        // Extended version of unit?
        if (srcu instanceof CBus2Unit) {
            CBus2Unit cu2 = (CBus2Unit) srcu;

            dbu.setSerialNumber(cu2.getSerial());
        }

        // Program blocks are replaced
        dbu.removeAllProgramBlock();

        Enumeration pei = srcu.getProgramBlocks();

        if (pei != null) {
            while (pei.hasMoreElements()) {
                ProgramBlockData pd = (ProgramBlockData) pei.nextElement();

                ProgramBlock pde = new ProgramBlock();
                pde.setBytes(pd.getBytes());
                pde.setStart(pd.getStart());
                pde.setType(pd.getType());

                dbu.addProgramBlock(pde);
            }
        }

        updateInputs(dbu, srcu);

        updateOutputs(dbu, srcu);
    }

    private void updateInputs(Unit dbu, CBusUnit srcu) {
        if (srcu instanceof CBusGeneralInputUnit) {
            CBusGeneralInputUnit cgiu = (CBusGeneralInputUnit) srcu;

            int nic = cgiu.getChannelCount();

            for (int ic = 0; ic < nic; ic++) {
                // Channel n (1-based) is read from channels[n-1], and only when n is between 1 and
                // maxChannels.
                GIUChannel cs = (((ic + 1) > 0) && ((ic + 1) < (CBusGeneralInputUnit.maxChannels + 1))) ? cgiu.channels[(ic + 1) - 1] : null;

                if (cs != null) {
                    int inx = indexOfInput(dbu, Integer.toString(ic + 1));

                    if (inx < 0) {
                        Input inx2 = new Input();
                        inx2.setAddress(Integer.toString(ic + 1));
                        applyTagName(inx2, dbu.getTagName() + "_i" + Integer.toString(ic + 1));
                        dbu.addInput(inx2);
                    }
                } else {
                    // existing inputs are kept
                    indexOfInput(dbu, Integer.toString(ic + 1));
                }
            }
        }
    }

    private void updateOutputs(Unit dbu, CBusUnit srcu) {
        // CBusOutputUnit is checked first. A unit that is both kinds is handled only by this
        // branch, because of the return below.
        if (srcu instanceof CBusOutputUnit) {
            CBusOutputUnit cou = (CBusOutputUnit) srcu;

            int noc = cou.outputCount;

            for (int off = 0; off < noc; off++) {
                // Terminals are read 0-based but stored with 1-based addresses and tags, e.g.
                // terminal 0 becomes output "1", tag "_o1".
                CBusTerminal c2 = cou.getTerminal(off);

                if (c2 == null) {
                    // existing outputs are kept
                    indexOfOutput(dbu, Integer.toString(off + 1));

                    continue;
                }

                int inx = indexOfOutput(dbu, Integer.toString(off + 1));

                if (inx < 0) {
                    Output outx = new Output();
                    outx.setAddress(Integer.toString(off + 1));
                    applyTagName(outx, dbu.getTagName() + "_o" + Integer.toString(off + 1));
                    dbu.addOutput(outx);
                }
            }

            return;
        }

        // Extended version of unit?
        if (srcu instanceof CBus2OutputUnit) {
            CBus2OutputUnit cou = (CBus2OutputUnit) srcu;

            int noc = cou.outputCount;

            for (int off = 0; off < noc; off++) {
                CBusTerminal c2 = cou.getTerminal(off);

                if (c2 == null) {
                    // existing outputs are kept
                    indexOfOutput(dbu, Integer.toString(off + 1));

                    continue;
                }

                int inx = indexOfOutput(dbu, Integer.toString(off + 1));

                if (inx < 0) {
                    Output outx = new Output();
                    outx.setAddress(Integer.toString(off + 1));
                    applyTagName(outx, dbu.getTagName() + "_o" + Integer.toString(off + 1));
                    dbu.addOutput(outx);
                }
            }
        }
    }

    /**
     * Update database networks from the given list of live networks.
     *
     * @param tdblog  Holder of the live networks to update the tag database from
     * @return        True if the database was updated, false if there is no installation or project
     */
    public final boolean syncNetworks(DebugLogger tdblog) {
        // Returns false without changes when there is nothing to update. Otherwise interface
        // details are updated in place or new networks are added, and no tagged network is ever
        // removed.
        if (this.installation == null)
            return false;

        Project project = installation.getProject();

        if (project == null)
            return false;

        Vector v = tdblog.networks;

        for (Enumeration enum0 = v.elements(); enum0.hasMoreElements(); ) {
            CBusBaseNetwork nw = (CBusBaseNetwork) enum0.nextElement();

            if (nw instanceof PhantomNetwork) continue;

            String nwName = nw.networkNumber;
            String nwType = nw.getInterfaceType();
            String nwAddr = nw.getInterfaceAddress();
            String nwProp = nw.getOptions();

            boolean fnd = false;

            // Examine contents of project for each item...
            for (Enumeration enum1 = project.enumerateNetwork(); enum1.hasMoreElements(); ) {
                Network dbn = (Network) enum1.nextElement();

                String dbnName = dbn.getAddress();

                // Assumes every tagged network has an address; a null address throws
                // NullPointerException here.
                if (!dbnName.equals(nwName)) continue;

                // found: update
                fnd = true;

                // Assumes the tagged network has an Interface entry; networks created by this
                // class always do.
                Interface dbf = dbn.getInterface();

                dbf.setInterfaceType(nwType);
                dbf.setInterfaceAddress(nwAddr);

                setInterfaceProperties(dbf, nwProp);

                break;
            }

            // Not found so add
            if (fnd) continue;

            Network dn = new Network();

            applyTagName(dn, "n" + nwName);
            dn.setAddress(nwName);
            dn.setNetworkNumber("0xff");
            Interface nid = new Interface();
            nid.setInterfaceType(nwType);
            nid.setInterfaceAddress(nwAddr);

            setInterfaceProperties(nid, nwProp);

            dn.setInterface(nid);

            project.addNetwork(dn);
        }

        // Walk the tagged networks against the live network list
        boolean loop = true;

        while (loop == true) {
            loop = false;
            for (int i = 0; i < project.getNetworkCount(); i++) {
                Network dbn = (Network) project.getNetwork(i);
                if (dbn == null) continue;

                for (Enumeration enum1 = v.elements(); enum1.hasMoreElements(); ) {
                    CBusBaseNetwork nw = (CBusBaseNetwork) enum1.nextElement();

                    String nwName = nw.networkNumber;

                    if (nwName == null) continue;
                }
            }
        }

        // Build indices etc
        rebuildIndexes();

        return true;
    }

    /**
     * Update the interface properties list with the newly supplied string property list
     *
     * @param dif Tagged Cgate Network interface
     * @param ps  String properties list
     */
    private static void setInterfaceProperties(Interface dif, String ps) {
        // unpack properties string
        if (ps == null) return;

        // Name and value are separated by any mix of spaces, ';', '=', tab or line breaks.
        // "a=1;b=2" gives a=1 and b=2, while "a=1 b" gives only a=1 because the unpaired last name
        // is dropped.
        StringTokenizer stok = new StringTokenizer(ps, " ;=\t\n\r\f", false);

        Vector v = new Vector();

        // Parse name/value pairs
        while (stok.hasMoreTokens()) {
            String sk = stok.nextToken();

            if (!stok.hasMoreTokens()) break;

            String sv = stok.nextToken();

            Property prp = new Property();

            prp.setName(sk);
            prp.setValue(sv);

            v.add(prp);
        }

        // A properties string with no complete pair clears all stored properties. A null string
        // leaves them untouched.
        if (v.size() <= 0) {
            dif.removeAllProperty();

            return;
        }

        Property[] ppa = new Property[v.size()];

        // Transfer to array of elements
        for (int px = 0; px < v.size(); px++) ppa[px] = (Property) v.get(px);

        dif.setProperty(ppa);
    }

    /**
     * Create or update the live networks from the tag database network content
     *
     * @param tdblog     Live network manager
     * @param parameters Collects error messages; if null, errors are logged instead
     */
    public final void startNetworks(DebugLogger tdblog,
                                    ParameterNode parameters) {

        if (this.installation == null) return;

        Project project = this.installation.getProject();

        if (project == null) return;

        for (Enumeration enum0 = project.enumerateNetwork(); enum0.hasMoreElements(); ) {
            Network dnet = (Network) enum0.nextElement();

            Interface dif = dnet.getInterface();

            if (dif == null) continue;

            String nwAddr = dnet.getAddress();
            String interfaceType = dif.getInterfaceType();
            String tcpIp = dif.getInterfaceAddress();
            // Rebuilt as "name value name value ", with a trailing space. Properties whose name or
            // value is null or empty are left out.
            String params = "";

            String delim = " ";

            // Regenerate string format properties from stored structure
            for (Enumeration p = dif.enumerateProperty(); p.hasMoreElements(); ) {
                Property pme = (Property) p.nextElement();

                if (pme == null) continue;

                String pf = pme.getName();
                String pf2 = pme.getValue();

                if (pf == null || pf2 == null) continue;

                if (pf.length() <= 0 || pf2.length() <= 0) continue;

                params = params + pf + " " + pf2 + delim;
            }

            // Now create live equivalent
            CBusBaseNetwork cn = (CBusBaseNetwork) tdblog.getNetwork(nwAddr);

            // Create or start
            if (cn == null) {
                try {
                    tdblog.createNetwork(nwAddr,
                            interfaceType,
                            tcpIp,
                            params);
                } catch (CBusNetworksNoClassException cne) {
                    if (parameters == null)
                        SysEvent.log(1, 932, tdblog.signature, cne.getMessage());
                    else
                        parameters.setLabel(nwAddr + ": bad interfaceType");

                    // The first failure stops the method, so networks later in the project are
                    // neither created nor updated.
                    return;
                } catch (CBusNetworksCantStartException cne) {
                    if (parameters == null)
                        SysEvent.log(1, 936, tdblog.signature, cne.getMessage());
                    else
                        parameters.setLabel(nwAddr + ": bad network class");

                    return;
                } catch (CBusNetworksException cne) {
                    if (parameters == null)
                        SysEvent.log(1, 936, tdblog.signature, cne.getMessage());
                    else
                        parameters.setLabel(nwAddr + ": " + cne.getMessage());

                    return;
                }
            } else {
                try {
                    tdblog.updateNetwork(cn, nwAddr,
                            interfaceType,
                            tcpIp,
                            params);
                } catch (CBusNetworksNoClassException cne) {
                    if (parameters == null)
                        SysEvent.log(1, 932, tdblog.signature, cne.getMessage());
                    else
                        parameters.setLabel(nwAddr + ": bad interfaceType");

                    return;
                } catch (CBusNetworksCantStartException cne) {
                    if (parameters == null)
                        SysEvent.log(1, 936, tdblog.signature, cne.getMessage());
                    else
                        parameters.setLabel(nwAddr + ": bad network class");

                    return;
                } catch (CBusNetworksException cne) {
                    if (parameters == null)
                        SysEvent.log(1, 936, tdblog.signature, cne.getMessage());
                    else
                        parameters.setLabel(nwAddr + ": " + cne.getMessage());

                    return;
                }
            }
        } // for all networks defined in tag
    }

    /**
     * Push unit programs from the tag database into the given live network
     *
     * @param n Network containing units to be updated with programs
     */
    public final void pushUnitPrograms(CBusBaseNetwork n) {
        if (n == null) return;

        if (this.installation == null) return;

        Project project = this.installation.getProject();

        if (project == null) return;

        String na = n.networkNumber;

        for (Enumeration enum0 = project.enumerateNetwork(); enum0.hasMoreElements(); ) {
            Network dnet = (Network) enum0.nextElement();

            String dna = dnet == null ? null : dnet.getAddress();

            // Only the tagged network whose address equals the live network's address is used. The
            // loop keeps going, so duplicate tagged networks are applied in turn.
            if (dna == null || !dna.equals(na))
                continue;   // No match check next network

            for (Enumeration e1 = dnet.enumerateUnit(); e1.hasMoreElements(); ) {
                Unit du = (Unit) e1.nextElement();

                String uid = du.getUnitType();
                String fw = du.getFirmwareVersion();
                String pt = du.getCatalogNumber();

                int ui = -1;

                try {
                    String unumber = lastSegment(du.getAddress());

                    // The unit number comes from the last address segment. Units without a numeric
                    // address, including those moved aside with a null address, are skipped.
                    ui = Integer.parseInt(unumber);
                } catch (NumberFormatException nfe) {
                    // no numeric unit address
                    continue;
                }

                ProgramBlockList pbl = new ProgramBlockList();

                // Now create list (if any program blocks exist)
                for (Enumeration pe = du.enumerateProgramBlock(); pe.hasMoreElements(); ) {
                    ProgramBlock pb = (ProgramBlock) pe.nextElement();

                    ProgramBlockData pdd = new ProgramBlockData(pb.getType(),
                            pb.getStart(),
                            pb.getBytes());

                    pbl.add(pdd);
                }

                // Every tagged unit is pushed, including those with no program blocks, which get
                // an empty list.
                n.createUnitWithSettings(ui, uid, fw, pbl, pt);
            } // units (applies to matching network)
        } // all networks in project
    }

    /**
     * Index child locations of the given location recursively
     *
     * @param pci  ParentChildHash oid index
     * @param ltdl Location parent location
     */
    private synchronized void indexLocations(ParentChildHash pci, Location ltdl) {
        // Recurses through the whole location tree; each child is indexed with its direct parent
        // location as owner.
        if (pci == null || ltdl == null) return;

        // Adopt all child nodes
        for (Enumeration v = ltdl.enumerateLocation(); v.hasMoreElements(); ) {
            Location ltd = (Location) v.nextElement();

            indexObject(pci, ltdl, ltd, null);

            indexLocations(pci, ltd);
        }
    }

    /**
     * Explicit rebuild indices
     */
    public final synchronized void rebuildIndexes() {
        // New indexes are built aside and swapped in at the end, so readers keep a complete set
        // during the rebuild. With no installation, or no project, the method returns before the
        // swap and the old indexes stay in place.
        ParentChildHash newAddressIndex = new ParentChildHash();

        TagNameIndex newTagNameIndex = new TagNameIndex();

        ParentChildHash newOidIndex = new ParentChildHash();

        if (installation == null) return;

        // Installation object (top level only)
        indexObject(newOidIndex, null, installation, null);

        InstallationDetail id = installation.getInstallationDetail();

        if (id != null) {
            indexObject(newOidIndex, installation, id, null);

            // Installer details
            indexObject(newOidIndex, id, id.getInstaller(), null);
            // index consultant
            indexObject(newOidIndex, id, id.getConsultant(), null);
            // Index architect
            indexObject(newOidIndex, id, id.getArchitect(), null);
            // index owner
            indexObject(newOidIndex, id, id.getOwner(), null);
        }

        Project pro;

        if ((pro = installation.getProject()) == null) return;

        // The project is indexed by its own address, e.g. "project". Networks below it are indexed
        // without that prefix.
        indexObject(newOidIndex, installation, pro, pro.getAddress());
        indexByTagName(newTagNameIndex, installation, pro, pro.getAddress());
        indexByAddress(newAddressIndex, installation, pro, pro.getAddress());

        // Scan all location trees and add to oid index
        for (Enumeration e = pro.enumerateLocationTree(); e.hasMoreElements(); ) {
            LocationTree ltd = (LocationTree) e.nextElement();

            indexObject(newOidIndex, pro, ltd, null);

            for (Enumeration e2 = ltd.enumerateLocation(); e2.hasMoreElements(); ) {
                Location ltd2 = (Location) e2.nextElement();

                indexObject(newOidIndex, ltd, ltd2, null);
                // child locations
                indexLocations(newOidIndex, ltd2);
            }
        }

        // Index routes
        for (Enumeration e = pro.enumerateRoute(); e.hasMoreElements(); ) {
            Route rd = (Route) e.nextElement();
            indexObject(newOidIndex, pro, rd, null);
        }

        // index scenes and triggers
        for (Enumeration e = pro.enumerateScene(); e.hasMoreElements(); ) {
            Scene sd = (Scene) e.nextElement();
            indexObject(newOidIndex, pro, sd, null);

            // Scene members
            for (Enumeration e3 = sd.enumeratePlayTrigger(); e3.hasMoreElements(); )
                indexObject(newOidIndex, sd, (PlayTrigger) e3.nextElement(), null);

            for (Enumeration e3 = sd.enumerateRecordTrigger(); e3.hasMoreElements(); )
                indexObject(newOidIndex, sd, (RecordTrigger) e3.nextElement(), null);

            for (Enumeration e3 = sd.enumerateSceneItem(); e3.hasMoreElements(); )
                indexObject(newOidIndex, sd, (SceneItem) e3.nextElement(), null);
        }

        // Config collection for project
        for (Enumeration e = pro.enumerateConfig(); e.hasMoreElements(); ) {
            Config ccc = (Config) e.nextElement();

            indexObject(newOidIndex, pro, ccc, null);

            // Properties
            for (Enumeration pe = ccc.enumerateProperty(); pe.hasMoreElements(); ) {
                indexObject(newOidIndex, ccc, (Property) pe.nextElement(), null);
            }
        }

        // Index networks within project
        for (Enumeration e = pro.enumerateNetwork(); e.hasMoreElements(); ) {
            Network nd = (Network) e.nextElement();

            // Address keys have the form "254", "254/56", "254/56/1", "254/56/1/3" for levels,
            // "254/p/12" for units and "254/p/12/1" for unit terminals. normalizePath strips the
            // project part so lookups use the same form.
            indexByAddress(newAddressIndex, pro, nd, nd.getAddress());
            indexByTagName(newTagNameIndex, pro, nd, nd.getAddress());
            indexObject(newOidIndex, pro, nd, nd.getAddress());

            // languages of network
            Languages lxx = nd.getLanguages();

            // Languages are recorded with the Languages container as parent, not the network.
            if (lxx != null) for (Enumeration e2 =
                                         lxx.enumerateLanguage(); e2.hasMoreElements(); ) {
                indexObject(newOidIndex, lxx, (Language) e2.nextElement(), null);
            }

            // index the interface entry
            Interface itd = nd.getInterface();

            if (itd != null) {
                indexObject(newOidIndex, nd, itd, null);

                // Properties
                for (Enumeration p = itd.enumerateProperty(); p.hasMoreElements(); )
                    indexObject(newOidIndex, itd, (Property) p.nextElement(), null);
            }

            // Application entry
            for (Enumeration e2 = nd.enumerateApplication(); e2.hasMoreElements(); ) {
                Application apx = (Application) e2.nextElement();

                String apxAddr = nd.getAddress() + "/" + apx.getAddress();

                indexByAddress(newAddressIndex, nd, apx, apxAddr);
                indexByTagName(newTagNameIndex, nd, apx, apxAddr);
                indexObject(newOidIndex, nd, apx, apxAddr);

                // Group entry
                for (Enumeration e3 = apx.enumerateGroup(); e3.hasMoreElements(); ) {
                    Group gnn = (Group) e3.nextElement();

                    String gnnAddr = nd.getAddress() + "/" + apx.getAddress() + "/"
                            + gnn.getAddress();

                    indexByAddress(newAddressIndex, apx, gnn, gnnAddr);
                    indexByTagName(newTagNameIndex, apx, gnn, gnnAddr);
                    indexObject(newOidIndex, apx, gnn, gnnAddr);

                    // child is Level
                    for (Enumeration e5 = gnn.enumerateLevel(); e5.hasMoreElements(); ) {
                        Level lnd = (Level) e5.nextElement();

                        String lnnAddr = nd.getAddress() + "/" + apx.getAddress() + "/"
                                + gnn.getAddress() + "/" + lnd.getAddress();

                        // Levels are indexed by tag name and OID but not by address, so
                        // addByAddress never returns a level.
                        indexByTagName(newTagNameIndex, gnn, lnd, lnnAddr);
                        indexObject(newOidIndex, gnn, lnd, lnnAddr);

                        TagsDLT dtd = lnd.getTagsDLT();

                        indexTagDlt(newOidIndex, dtd);
                    }

                    // Child is TagsDLT
                    indexTagDlt(newOidIndex, gnn.getTagsDLT());
                }

                // Child is Netvar entry
                for (Enumeration e3 = apx.enumerateNetVar(); e3.hasMoreElements(); ) {
                    NetVar nvx = (NetVar) e3.nextElement();

                    String nvxAddr = nd.getAddress() + "/" + apx.getAddress() + "/"
                            + nvx.getAddress();

                    indexByAddress(newAddressIndex, apx, nvx, nvxAddr);
                    indexByTagName(newTagNameIndex, apx, nvx, nvxAddr);
                    indexObject(newOidIndex, apx, nvx, nvxAddr);

                    // Child of netvar is Level
                    for (Enumeration e4 = nvx.enumerateLevel(); e4.hasMoreElements(); ) {
                        Level lxx2 = (Level) e4.nextElement();

                        String lxx2Addr = nd.getAddress() + "/" + apx.getAddress() + "/"
                                + nvx.getAddress() + "/" + lxx2.getAddress();

                        indexByTagName(newTagNameIndex, nvx, lxx2, lxx2Addr);
                        indexObject(newOidIndex, nvx, lxx2, lxx2Addr);

                        TagsDLT dtd = lxx2.getTagsDLT();

                        indexTagDlt(newOidIndex, dtd);
                    }
                }

                // Child is Device entry
                for (Enumeration e3 = apx.enumerateDevice(); e3.hasMoreElements(); ) {
                    Device dxx = (Device) e3.nextElement();

                    String dxxAddr = nd.getAddress() + "/" + apx.getAddress() + "/"
                            + dxx.getAddress();

                    indexByAddress(newAddressIndex, apx, dxx, dxxAddr);
                    indexByTagName(newTagNameIndex, apx, dxx, dxxAddr);
                    indexObject(newOidIndex, apx, dxx, dxxAddr);

                    // Child of device is Channel
                    for (Enumeration e4 = dxx.enumerateChannel(); e4.hasMoreElements(); ) {
                        Channel cxx2 = (Channel) e4.nextElement();

                        String cxx2Addr = nd.getAddress() + "/" + apx.getAddress() + "/"
                                + dxx.getAddress() + "/" + cxx2.getAddress();

                        indexByAddress(newAddressIndex, dxx, cxx2, cxx2Addr);
                        indexByTagName(newTagNameIndex, dxx, cxx2, cxx2Addr);
                        indexObject(newOidIndex, dxx, cxx2, cxx2Addr);
                    }
                }
            }

            // Child is Units
            for (Enumeration e2 = nd.enumerateUnit(); e2.hasMoreElements(); ) {
                Unit unx = (Unit) e2.nextElement();

                // Units live in the private "p" space, which keeps unit 12 ("254/p/12") apart from
                // application 12 ("254/12").
                String unxAddr = nd.getAddress() + "/p/" + unx.getAddress();

                indexByAddress(newAddressIndex, nd, unx, unxAddr);
                indexByTagName(newTagNameIndex, nd, unx, unxAddr);
                indexObject(newOidIndex, nd, unx, unxAddr);

                // Child of unit is Input
                for (Enumeration e3 = unx.enumerateInput(); e3.hasMoreElements(); ) {
                    Input irx = (Input) e3.nextElement();

                    // private space for inputs and outputs
                    String irxAddr = nd.getAddress() + "/p/" + unx.getAddress() + "/"
                            + irx.getAddress();

                    indexByAddress(newAddressIndex, unx, irx, irxAddr);
                    indexByTagName(newTagNameIndex, unx, irx, irxAddr);
                    indexObject(newOidIndex, unx, irx, irxAddr);
                }

                // Child of unit is Output
                for (Enumeration e3 = unx.enumerateOutput(); e3.hasMoreElements(); ) {
                    Output orx = (Output) e3.nextElement();

                    String orxAddr = nd.getAddress() + "/p/" + unx.getAddress() + "/"
                            + orx.getAddress();

                    indexByAddress(newAddressIndex, unx, orx, orxAddr);
                    indexByTagName(newTagNameIndex, unx, orx, orxAddr);
                    indexObject(newOidIndex, unx, orx, orxAddr);
                }
            }

            // Child is config
            for (Enumeration e2 = nd.enumerateConfig(); e2.hasMoreElements(); ) {
                Config ndc = (Config) e2.nextElement();

                indexObject(newOidIndex, nd, ndc, null);

                // Properties
                for (Enumeration pe = ndc.enumerateProperty(); pe.hasMoreElements(); ) {
                    indexObject(newOidIndex, ndc, (Property) pe.nextElement(), null);
                }
            }
        }

        // Switch over to the new indices
        addressIndex = newAddressIndex;
        tagNameIndex = newTagNameIndex;
        oidIndex = newOidIndex;
    }

    /**
     * Index an item by tag name
     *
     * @param tni    TagNameIndex index to add names to
     * @param parent Object Collection parent
     * @param aot    TaggedCBusEntityType Index entry
     * @param string String address
     */
    private static void indexByTagName(TagNameIndex tni,
                                       Object parent,
                                       TaggedCBusEntityType aot,
                                       String string) {
        // Every object sharing a tag name is kept. The tag index may map one name to several
        // objects.
        String tag = aot.getTagName();

        // Don't index null tags (or zero length tags)
        if (tag == null || tag.length() <= 0) return;

        LabeledPair lp = new LabeledPair(parent, aot, string);
        tni.add3(tag, lp);
    }

    /**
     * Index an entity by address (installation)
     *
     * @param paci   ParentChildHash Index for address (path)
     * @param parent Object Collection parent
     * @param aot    TaggedCBusEntityType Entry to index
     * @param path   String Name to apply to entry
     */
    private static void indexByAddress(ParentChildHash paci,
                                       Object parent,
                                       TaggedCBusEntityType aot, String path) {
        // Don't index null addresses
        if (path == null || path.length() <= 0) return;

        // Indexed directly against address
        LabeledPair lp = new LabeledPair(parent, aot, path);
        // storeEntry keeps one entry per address key, so a later object with the same address
        // replaces the earlier one.
        paci.storeEntry(path, lp);
    }

    /**
     * Index all TagDLT entries of the given TagsDLT object by OID
     *
     * @param poi2 ParentChildHash oid index
     * @param dlt  TagsDLT container (may be null)
     */
    private void indexTagDlt(ParentChildHash poi2, TagsDLT dlt) {
        TagDLT dlti;

        // No entries
        if (dlt == null) return;

        for (Enumeration e = dlt.enumerateTagDLT(); e.hasMoreElements(); ) {
            dlti = (TagDLT) e.nextElement();

            indexObject(poi2, dlt, dlti, null);
        }
    }

    /**
     * Index languages by oid
     *
     * @param lx    ParentChildHash Collection to index languages against
     * @param allan Languages List of supported languages for network
     */
    private void indexLanguages(ParentChildHash lx, Languages allan) {
        // Not called from rebuildIndexes, which indexes languages inline.
        if (allan == null) return;

        for (Enumeration le = allan.enumerateLanguage(); le.hasMoreElements(); ) {
            Language ln = (Language) le.nextElement();

            indexObject(lx, allan, ln, null);
        }
    }

    /**
     * Index the given entity in the current oid index
     *
     * @param parent Object Collection parent
     * @param aot    OIDType Entity to be uniquely tagged
     * @param path   String Address path of object (not used)
     */
    final void indexOid(Object parent,
                        OIDType aot,
                        String path) {
        // The index given is the live OID index, not a rebuild copy, and the path is dropped.
        indexObject(oidIndex, parent, aot, null);
    }

    /**
     * Index the given installation entity by tag name
     *
     * @param parent Object Collection parent
     * @param aot    TaggedCBusEntityType Entity to be tagged
     * @param path   String Address path
     */
    private void indexTag(Object parent,
                          TaggedCBusEntityType aot,
                          String path) {
        indexByTagName(tagNameIndex, parent, aot, path);
    }

    /**
     * Index entity by OID, generating an OID if it has none.
     * Display, display properties and location references of tagged entities are indexed too.
     *
     * @param doi    ParentChildHash oid index
     * @param parent Object Collection parent
     * @param aot    OIDType Entry to be indexed
     * @param path   String Address path (optional)
     */
    private void indexObject(ParentChildHash doi,
                             Object parent,
                             OIDType aot, String path) {
        if (aot == null || doi == null) return;

        // Existing?
        String oid = null;
        String oid2;

        oid = aot.getOID();

        // An OID shorter than 36 characters, or a missing one, is replaced by a new generated
        // value and written back into the object.
        if (oid != null && oid.length() >= 36) {
            oid2 = oid;
        } else {
            oid2 = UuidGenerator.generate();
            aot.setOID(oid2);
        }

        // Index item against oid
        LabeledPair lp = new LabeledPair(parent, aot, path);
        // Objects with equal OIDs share one key, so only the last one indexed can be found.
        doi.storeEntry(oid2, lp);

        if (aot instanceof TaggedCBusEntityType) {
            TaggedCBusEntityType oot = (TaggedCBusEntityType) aot;

            // Display
            Display d2 = oot.getDisplay();

            if (d2 != null) {
                // Display objects and their properties are indexed with the tagged entity and the
                // display as their parents.
                indexObject(doi, oot, d2, null);

                Property[] ods = d2.getProperty();

                for (int i = 0; i < ods.length; i++) {
                    indexObject(doi, d2, ods[i], null);
                }
            }

            // Location references
            for (int i = 0; i < oot.getLocationReferenceCount(); i++) {
                LocationReference dlr = oot.getLocationReference(i);

                if (dlr == null) continue;

                indexObject(doi, oot, dlr, null);
            }
        }
    }

    /**
     * Find the entry that owns the object provided
     *
     * @param aot Object for which to find owner
     * @param pci not used; the oid index is searched
     * @return Object owner matching query
     */
    public final Object findOwner(Object aot,
                                  ParentChildHash pci) {
        // pci is ignored; the live OID index is always used. Returns the parent recorded at
        // indexing time, or null for objects that are not tagged entities or not indexed.
        Object ret = null;

        ParentChildHash pci2 = oidIndex;

        if (aot instanceof TaggedCBusEntityType) {
            TaggedCBusEntityType oot = (TaggedCBusEntityType) aot;
            String oid = oot.getOID();

            LabeledPair lp = pci2.findEntry(oid);

            if (lp != null) ret = lp.first;
        }

        return ret;
    }

    /**
     * Collect children of parent
     *
     * @param oti Object parent
     * @param pci not used; the oid index is searched
     * @return Vector Collected children from oti
     */
    public final Vector<Object> findChildren(Object oti, ParentChildHash pci) {
        Vector<Object> vt = new Vector<Object>();
        ParentChildHash pci2 = oidIndex;

        // A linear scan over the whole OID index. Parents are compared by identity, so an equal
        // but distinct object finds nothing.
        for (Object oo : pci2.values()) {
            LabeledPair lp = (LabeledPair) oo;

            if (lp.first == oti) {
                vt.add(lp.second);
            }
        }

        return vt;
    }

    /**
     * Apply given tag name to the given database object
     *
     * @param o1 Item that accepts the given tag
     * @param s1 String Name for the given tag
     */
    public static void applyTagName(Object o1, String s1) {
        // Objects that are not tagged entities are silently ignored.
        if (o1 instanceof TaggedCBusEntityType) {
            TaggedCBusEntityType dte = (TaggedCBusEntityType) o1;

            dte.setTagName(s1);
        }
    }

    /**
     * Remove the given object from the address index
     *
     * @param aot Object to remove
     */
    final void removeFromAddressIndex(Object aot) {
        if (aot instanceof TaggedCBusEntityType) {
            TaggedCBusEntityType taaa = (TaggedCBusEntityType) aot;

            String addr = taaa.getAddress();

            // The index key is the full path (e.g. "254/p/12"), while a unit's own address may be
            // just "12". Nothing is removed in that case until the next rebuild.
            addressIndex.remove(addr);
        }
    }

    /**
     * Remove entry from the tag name index
     *
     * @param aot TaggedCBusEntityType Tagged object to remove
     */
    final void removeFromTagIndex(Object aot) {
        if (aot instanceof TaggedCBusEntityType) {
            TaggedCBusEntityType taaa = (TaggedCBusEntityType) aot;

            String tag = taaa.getTagName();

            // Only the pairing of this tag and this object is removed; other objects sharing the
            // tag stay.
            tagNameIndex.remove(tag, aot);
        }
    }

    /**
     * Remove object from the oid index
     *
     * @param aot Object (type OIDType) to remove
     */
    final void removeFromOidIndex(Object aot) {
        if (aot instanceof OIDType) {
            OIDType rs = (OIDType) aot;
            // failures are ignored
            try {
                String oid = rs.getOID();
                oidIndex.removeEntry(oid);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Get last segment of address
     *
     * @param address String address
     * @return String part after the last '/'
     */
    private static String lastSegment(String address) {
        // "254/p/12" gives "12", and an address without '/' is returned whole.
        if (address == null) return null;

        int i = address.lastIndexOf('/');

        if (i < 0) return address;

        // substring(i + 1) on a trailing '/' gives "" and cannot throw here, so the catch is never
        // reached.
        try {
            return address.substring(i + 1);
        } catch (IndexOutOfBoundsException ioob) {
            return null;
        }
    }

    /**
     * Report tag change at address
     *
     * @param address String Entity address
     */
    public final void reportChange(String address) {
        logTagChange(address, null, null);
    }

    /**
     * Log a tag change event
     *
     * @param address String Entry address
     * @param otag    String old tag - may be null
     * @param ntag    String new tag - may be null
     */
    public final void logTagChange(String address,
                                   String otag,
                                   String ntag) {
        // A null old tag always counts as a change, and identical old and new tags are not logged.
        if (address == null) return;
        // a "//project/..." address is logged once under this project
        address = normalizePath(address);
        if (otag == null) {
            // tag considered changed
        }
        // values identical
        else if (otag.equals(ntag)) return;

        // The tag values appear in the message only when a signature has been set; otherwise the
        // registry signature and a shorter message are used.
        if (signature != null) {
            SysEvent.log(5, 751, signature,
                "Tag information changed at tag address: //"+projectAddress+"/"+address+
                        " oldtag: "+otag+
                        " newtag: "+ntag
            );
        } else
            SysEvent.log(5, 751,
                TagDatabaseRegistry.getTagSignature(),
                "Tag information changed at tag address: //"+projectAddress+"/"+address
            );
    }

    /**
     * Load the project level "cgate" config into the given config values
     *
     * @param preset ConfigValues Configuration values to update
     * @throws TagException Exception for bad configure
     */
    public final void loadConfig(ConfigValues preset) throws TagException {
        // no installation
        if (installation == null)
            throw new TagException("No Installation when loading config from project");

        Project dpo = installation.getProject();

        if (dpo == null)
            throw new TagException("No Project when loading config");

        for (Enumeration e = dpo.enumerateConfig(); e.hasMoreElements(); ) {
            Config c = (Config) e.nextElement();

            if (c == null)
                continue;

            // only use cgate application section
            if (!c.getApplication().equals("cgate"))
                continue;

            for (Enumeration pe = c.enumerateProperty(); pe.hasMoreElements(); ) {
                Property p = (Property) pe.nextElement();

                String pn = p.getName();
                String value = p.getValue();

                try {
                    ConfigItem ci = ConfigStore.instance.getItem(pn);

                    // Only persistent items are loaded, overwriting any value already in preset.
                    if (ci.isProjectOrNetwork()) {
                        ConfigItem ci1 = preset.hasParameter(pn) ? preset.getParameter(pn) :
                                preset.addParameter(ci);
                        ci1.value = value;
                    }
                } catch (ConfigUnknownParameterException cue) {
                    // Not an active config item
                    SysEvent.log(5, SysEvent.CONFIG_WARNING_ID, signature,
                            "Config warning: " + cue.getMessage());
                } catch (ConfigException ce) {
                    // Any other config error stops the load; items set before it keep their new
                    // values.
                    throw new TagException("Config exception: " + ce.getMessage());
                }
            }
        }
    }

    /**
     * Save project config from given configuration
     *
     * @param preset Map of values to use as a basis for property value definitions
     * @throws TagException
     */
    public final void saveConfig(ConfigValues preset)
            throws TagException {
        // no installation
        if (installation == null)
            throw new TagException("No Installation when saving config to Project");

        Project dpo = installation.getProject();

        if (dpo == null)
            throw new TagException("No Project when saving config");

        Property p;
        Config c = new Config();

        c.setApplication("cgate");

        // add values to config element
        for (Iterator i = ConfigStore.instance.keys(); i.hasNext(); ) {
            String item = (String) i.next();

            if (item == null) continue;

            // Project level only
            boolean qffx = ConfigStore.instance.isProjectSetting(item);

            // Only project-level settings are written into the project's "cgate" section.
            if (qffx) {
                p = new Property();
                p.setName(item);

                String value;

                lookup:
                {
                    // A value in preset wins; otherwise the configured default is used, which may
                    // be null.
                    if (preset.hasParameter(item)) {
                        try {
                            value = preset.getValue(item);
                            break lookup;
                        } catch (ConfigUnknownParameterException cue) {
                            // fall back to the default value
                        }
                    }

                    value = ConfigUtil.getConfigValue(item, null);
                }

                p.setValue(value);

                c.addProperty(p);
            }
        }

        Config[] ca = dpo.getConfig();

        Vector v = new Vector();

        // The old "cgate" section is replaced wholesale, and config sections of other applications
        // are kept in their order, ahead of the new one.
        for (int i = 0; i < ca.length; i++) {
            if (!ca[i].getApplication().equals("cgate")) {
                v.add(ca[i]);
            }
        }

        v.add(c);
        dpo.removeAllConfig();

        for (int i = 0; i < v.size(); i++)
            dpo.addConfig((Config) v.get(i));

        // apply to each network in list too
        saveNetworkConfigs(dpo);
        rebuildIndexes();
    }

    /**
     * Load the network configs of the tagged project into the matching live networks
     *
     * @param dpo Tagged project installation
     * @param cgp C-Bus live project
     */
    public final void loadNetworkConfigs(Project dpo,
                                         com.brinono.cgate.project.Project cgp)
            throws TagException {
        for (Enumeration e = dpo.enumerateNetwork(); e.hasMoreElements(); ) {
            Network nd = (Network) e.nextElement();
            ManagedObject mo = cgp.getNetworkManager().getNetwork(nd.getAddress());
            // not started etc
            if (mo instanceof CBusBaseNetwork == false) continue;
            CBusBaseNetwork cbn = (CBusBaseNetwork) mo;
            loadNetworkConfig(nd, cbn.context);
        }
    }

    /**
     * Save the config of each live network into the tagged project and reload it
     *
     * @param dpo Project network container
     * @throws TagException
     */
    private void saveNetworkConfigs(Project dpo)
            throws TagException {
        for (Enumeration e = dpo.enumerateNetwork(); e.hasMoreElements(); ) {
            Network nd = (Network) e.nextElement();

            ManagedObject mo = null;

            try {
                com.brinono.cgate.project.Project cg = ProjectRegistry.getProject(installation.getProject().getAddress());

                mo = cg.getNetworkManager().getNetwork(nd.getAddress());
            } catch (ProjectException pe) {
                // Wrapped as TagAddressException, which extends TagException as the throws clause
                // requires.
                throw new TagAddressException(pe.getMessage());
            }

            // not started etc
            if (mo instanceof CBusBaseNetwork == false) continue;
            CBusBaseNetwork cbn = (CBusBaseNetwork) mo;
            saveNetworkConfig(nd, cbn);

            // Reload network config from the tag database
            cbn.context.parameters.clear();
            loadNetworkConfig(nd, cbn.context);
        }
    }

    /**
     * Load the "cgate" config of the tagged network into the given config values
     *
     * @param nd     Tag db network item
     * @param preset Config values of the live network
     * @throws TagException
     */
    private void loadNetworkConfig(Network nd, ConfigValues preset)
            throws TagException {
        // no installation
        if (installation == null)
            throw new TagException("No Installation when loading config from Network");

        for (Enumeration e = nd.enumerateConfig(); e.hasMoreElements(); ) {
            Config c = (Config) e.nextElement();
            if (c == null) continue;

            // only use cgate application section
            if (!c.getApplication().equals("cgate")) continue;

            for (Enumeration pe = c.enumerateProperty(); pe.hasMoreElements(); ) {
                Property p = (Property) pe.nextElement();

                String pn = p.getName();
                String value = p.getValue();

                try {
                    ConfigItem ci = ConfigStore.instance.getItem(pn);

                    if (ci.isProjectOrNetwork()) {
                        // Both branches end with the same value written; the split only decides
                        // whether the item must be added first.
                        if (!preset.hasParameter(pn)) {
                            ConfigItem ci1 = preset.addParameter(ci);
                            ci1.value = value;
                        } else {
                            // Value exists previously: replace content
                            ConfigItem ci1 = preset.getParameter(pn);
                            ci1.value = value;
                        }

                    }
                } catch (ConfigUnknownParameterException cue) {
                    // Not an active config item
                    SysEvent.log(5, SysEvent.CONFIG_WARNING_ID, signature,
                             "Config warning: " + cue.getMessage());
                } catch (ConfigException ce) {
                    throw new TagException("Config exception: " + ce.getMessage());
                }
            }
        }
    }

    /**
     * Save the network settings that differ from the project settings into the tagged network
     *
     * @param nd  Tagged network
     * @param cbn Live network
     * @throws TagException
     */
    private void saveNetworkConfig(Network nd, CBusBaseNetwork cbn)
            throws TagException {
        if (installation == null)
            throw new TagException("No Installation when saving config to Network");

        Vector vp = new Vector();

        for (Iterator i = ConfigStore.instance.keys(); i.hasNext(); ) {
            String item = (String) i.next();

            if (item == null) continue;

            // Network level only
            boolean qffx = ConfigStore.instance.isNetworkSetting(item);

            if (qffx == false) continue;

            String value = null;
            String tv = null;

            // A network without its own value for the item is treated as null and never saved.
            try {
                value = cbn.context.getValue(item);
            } catch (ConfigUnknownParameterException cue) {
                // Network config does not have value
            }

            // look for differences
            try {
                com.brinono.cgate.project.Project cg = cbn.getProject();

                // The project value, or the default if the project has none, is the baseline for
                // comparison.
                tv = cg.context.getValue(item);
            } catch (ConfigUnknownParameterException cge) {
                // use default value
                tv = ConfigUtil.getConfigValue(item, null);
            }

            // Only values that differ from the baseline, ignoring case, are saved. If the network
            // has value "yes" and the project has "YES", nothing is stored.
            if (value != null && !value.equalsIgnoreCase(tv)) {
                Property p2 = new Property();
                p2.setName(item);
                p2.setValue(value);
                vp.add(p2);
            }
        }

        Config[] ca = nd.getConfig();

        Vector v = new Vector();

        for (int i = 0; i < ca.length; i++) {
            if (!ca[i].getApplication().equals("cgate")) {
                v.add(ca[i]);
            }
        }

        // With no differences the network's "cgate" section is removed entirely, and other
        // sections are kept.
        if (vp.size() > 0) {
            Config c = new Config();
            c.setApplication("cgate");

            for (Iterator i = vp.iterator(); i.hasNext(); )
                c.addProperty((Property) i.next());

            v.add(c);
        }

        nd.removeAllConfig();

        for (int i = 0; i < v.size(); i++)
            nd.addConfig((Config) v.get(i));

        // Runs once per network, so saveConfig ends up rebuilding the indexes several times.
        rebuildIndexes();
    }

    /**
     * Return the project installation instance
     *
     * @return Installation The tag database installation
     */
    public final Installation getInstallation() {
        return installation;
    }

    /**
     * Obtain the database schema version
     *
     * @return String database version
     */
    public static String getDbVersion() {
        return dbVersion;
    }

    /**
     * Remove OID elements and put major sections on their own lines
     *
     * @param xml1 String
     * @return String Xml input suitable for disk export
     */
    public final String formatXml(String xml1) {
        // Drops the OID elements and starts each major section on a new line. The output has no
        // OIDs, so loading it gives every object a new OID on the next index rebuild.
        String xml2 = oidTagPattern.matcher(xml1).replaceAll("");
        xml2 = projectTagPattern.matcher(xml2).replaceAll("\n<Project>");
        xml2 = networkTagPattern.matcher(xml2).replaceAll("\n<Network>");
        xml2 = applicationTagPattern.matcher(xml2).replaceAll("\n<Application>");
        xml2 = unitTagPattern.matcher(xml2).replaceAll("\n<Unit>");
        xml2 = installationDetailTagPattern.matcher(xml2).replaceAll("\n<InstallationDetail>");

        return xml2;
    }

    /**
     * Create a new child element of the given parent via its field descriptor
     *
     * @param parent   Object
     * @param itemName String
     * @throws TagUpdateException
     */
    @SuppressWarnings("unchecked")
    public final OIDType addChild(OIDType parent, String itemName) throws TagUpdateException {
        try {
            if (parent == null)
                throw new TagUpdateException("Parent is null");

            XMLClassDescriptor cd = descriptorFor(parent.getClass());

            if (cd == null)
                throw new TagUpdateException("No Object Descriptor found for " + parent.getClass().getName());

            Object rv = null;
            try {
                FieldDescriptor fd = cd.getFieldDescriptor(itemName, null, null);

                if (fd == null)
                    throw new TagUpdateException("No Field Descriptor found for " + itemName);

                // Tell parent container to generate the requested type
                FieldHandler fh = fd.getHandler();

                // The field's handler creates the child in the parent's own type. The OID is set
                // and indexed before the child is attached with setValue.
                rv = fh.newInstance(parent);

                if (rv instanceof OIDType) {
                    OIDType ot = (OIDType) rv;

                    // assign new oid and add to oid index
                    String oid = UuidGenerator.generate();
                    ot.setOID(oid);

                    // Only the live OID index is updated; the address and tag indexes pick up the
                    // child at the next rebuild.
                    indexOid(parent, ot, null);
                }

                fh.setValue(parent, rv);
            } catch (Exception e) {
                // Any failure is reported as TagUpdateException. The child may already be in the
                // OID index by then without being attached to the parent.
                throw new TagUpdateException("Unable to add element: " + e.getMessage());
            }

            if (!(rv instanceof OIDType))
                throw new TagUpdateException("New object is not an OIDType instance");

            OIDType rv2 = (OIDType) rv;

            return rv2;
        } catch (Throwable t) {
            throw destruct(t);
        }
    }

    /**
     * Update field on given tagged database entity
     *
     * @param dbinode  Tagged entity
     * @param itemName Field name
     * @param value    New value as a string
     * @throws TagUpdateException
     */
    @SuppressWarnings("unchecked")
    public final void setField(OIDType dbinode, String itemName,
                               String value) throws TagUpdateException {
        try {
            if (dbinode == null) throw new TagUpdateException("Object is null");

            XMLClassDescriptor cd = descriptorFor(dbinode.getClass());

            if (cd == null)
                throw new TagUpdateException("No Object Descriptor found for " + dbinode.getClass().getName());

            FieldDescriptor fd = cd.getFieldDescriptor(itemName, null, null);

            if (fd == null)
                throw new TagUpdateException("Field '" + itemName + "' not found");

            // The OID cannot be changed because the OID index is keyed on it.
            if (itemName.equals("OID")) {
                throw new TagUpdateException("Field '" + itemName + "' cannot be changed");
            }

            Object po = null;

            // Convert the value to the field type (via a String constructor for other types)
            Class fieldType = fd.getFieldType();

            // Values are given as strings. Boolean fields accept "true" in any case and treat
            // anything else as false, Date fields are given the raw string, and other types need a
            // public constructor taking a String.
            if (fieldType == String.class)
                po = (Object) value;
            else if (fieldType == boolean.class) {
                // A field typed as the Boolean wrapper goes to the String constructor branch below
                // instead, with the same result.
                po = new Boolean(value);
            } else if (fieldType == Date.class) {
                // Will treat date value as a string
                po = (Object) value;
            } else {
                try {
                    Constructor ctor = fieldType.getConstructor(new Class[]{String.class});

                    po = ctor.newInstance(new Object[]{value});
                } catch (NoSuchMethodException nsme) {
                    throw new TagUpdateException("Cannot resolve to a String: " + nsme.getMessage());
                } catch (InvocationTargetException ite) {
                    throw new TagUpdateException("Cannot resolve to a String: " + ite.getMessage());
                } catch (IllegalAccessException iae) {
                    throw new TagUpdateException("Cannot resolve to a String: " + iae.getMessage());
                } catch (InstantiationException ie) {
                    throw new TagUpdateException("Cannot resolve to a String: " + ie.getMessage());
                }
            }

            FieldHandler fh = fd.getHandler();
            // Only the model is changed. A changed tag name or address is not reflected in the
            // indexes until rebuildIndexes runs.
            fh.setValue(dbinode, po);
        } catch (Throwable t) {
            throw destruct(t);
        }
    }

    /**
     * Rethrow any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException destruct(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
