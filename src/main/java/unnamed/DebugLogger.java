package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworksBadParameterException;
import com.brinono.cgate.cbus.core.CBusNetworksCantStartException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusNetworksNoClassException;
import com.brinono.cgate.cbus.core.CBusNetworksOperatingException;
import com.brinono.cgate.cbus.core.fix.ClockFixData;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.Vector;

/**
 * DebugLogger is responsible for managing all of the current networks.
 */
public final class DebugLogger extends ConfigurableComponent {

    /**
     * Vector of networks.
     */
    public Vector<CBusBaseNetwork> networks = new Vector<CBusBaseNetwork>();

    /**
     * Map of networks.
     */
    public Hashtable<String, CBusBaseNetwork> networksByName = new Hashtable<String, CBusBaseNetwork>();

    /**
     * Project.
     */
    public Project project = null;

    /**
     * The networks parameter is a field, so it is already built when it is registered here, before
     * the project is stored.
     */
    public DebugLogger(Project p) {
        properties.register(this.networksParameter);
        this.project = p;
        this.signature.assign("cbus", p, false);
        ObjectRegistry.register("cbus", this);
    }

    /// <Observer pattern>
    private NotifyObservable networkChangeObservable = new NotifyObservable(this);

    /**
     * Called by an observer to add itself to the Network Change Observer List
     *
     * @param observer
     */
    private void addNetworkChangeObserver(Observer observer) {
        this.networkChangeObservable.addObserver(observer);
    }

    /**
     * Called by an observer to remove itself from the Network Change Observer
     * List
     */
    private void removeNetworkChangeObserver(Observer observer) {
        this.networkChangeObservable.deleteObserver(observer);
    }

    /**
     * Send a notification to all observers so that they may update themselves
     *
     * @param net CBusBaseNetwork that has changed
     */
    private void notifyNetworkChangeObservers(CBusBaseNetwork net) {
        // The changed flag is set first so that the following notification is not skipped.
        this.networkChangeObservable.setChanged();
        this.networkChangeObservable.notifyObservers(net);
    }

    public NotifyObservable listObservable = new NotifyObservable(this);

    /**
     * Called by an observer to add itself to the List Observer List
     *
     * @param observer
     */
    private void addListObserver(Observer observer) {
        this.listObservable.addObserver(observer);
    }

    /**
     * Called by an observer to remove itself from the List Observer List
     */
    private void removeListObserver(Observer observer) {
        this.listObservable.deleteObserver(observer);
    }

    /**
     * Send a notification to all observers so that they may update themselves
     */
    private void notifyListObservers() {
        this.listObservable.setChanged();
        this.listObservable.notifyObservers();
    }

    private NotifyObservable networkObservable = new NotifyObservable(this);

    /**
     * Called by an observer to add itself to the Network Observer List
     *
     * @param observer
     */
    private void addNetworkObserver(Observer observer) {
        this.networkObservable.addObserver(observer);
    }

    /**
     * Called by an observer to remove itself from the Network Observer List
     */
    private void removeNetworkObserver(Observer observer) {
        this.networkObservable.deleteObserver(observer);
    }

    /**
     * Send a notification to all observers so that they may update themselves
     *
     * @param net CBusBaseNetwork that has changed
     */
    public void notifyNetworkObservers(CBusBaseNetwork net) {
        this.networkObservable.setChanged();
        this.networkObservable.notifyObservers(net);
    }

    /// </Observer pattern>

    /**
     * Start all the networks.
     */
    public final void startAll() {
        // A network that fails to open is logged and the loop goes on with the rest.
        for (Enumeration<CBusBaseNetwork> en = this.networks.elements(); en.hasMoreElements(); ) {
            CBusBaseNetwork net = en.nextElement();

            try {
                net.openNetwork(null);
            } catch (CBusNetworkException ce) {
                SysEvent.log(1, 922, signature, ce.getMessage());
            }
        }
    }

    /**
     * Load Networks from file
     *
     * @throws CBusNetworksException
     */
    public final void loadNetworksFromFile()
            throws CBusNetworksException {
        String networksName = null;

        if (this.project == null) {
            throw new CBusNetworksException("Can't find project");
        }
        networksName = this.project.getNetworksFileName();

        try {
            // The file is looked up under the config-path value, defaulting to "config".
            File f = new File(ConfigUtil.getConfigValue(
                    "config-path", "config"), networksName);
            StreamTokenizer tk = new StreamTokenizer(new FileReader(f));

            // Characters 0–32 separate tokens, 33–255 form words, and '#' starts a comment to end
            // of line. Quotes and numbers get no special parsing, and line ends are not tokens.
            tk.resetSyntax();
            tk.whitespaceChars(0, 32);
            tk.wordChars(33, 255);
            tk.commentChar('#');
            tk.eolIsSignificant(false);

            while (true) {
                int ttype = tk.nextToken();

                // -1 is StreamTokenizer.TT_EOF. End of file at any of the three positions simply
                // returns, so a trailing record with only one or two words is dropped.
                if (ttype == -1) {
                    return; // EOF
                }
                // -3 is StreamTokenizer.TT_WORD. Any other token aborts the load, but networks
                // created from earlier records stay registered.
                if (ttype != -3) {
                    throw new CBusNetworksBadParameterException(
                            "Bad token in networks file");
                }

                String name = tk.sval;
                ttype = tk.nextToken();

                if (ttype == -1) {
                    return; // EOF
                }
                if (ttype != -3) {
                    throw new CBusNetworksBadParameterException(
                            "Bad token in networks file");
                }

                String networkType = tk.sval;
                ttype = tk.nextToken();

                if (ttype == -1) {
                    return; // EOF
                }
                if (ttype != -3) {
                    throw new CBusNetworksBadParameterException(
                            "Bad token in networks file");
                }
                // Each record is three words: name, network type, interface address. Options are
                // not read from the file, so they are passed as null.
                createNetwork(name, networkType, tk.sval, null);
            }
        }
        catch (IOException e) {
            // A read failure is only logged; the caller gets no exception.
            SysEvent.log(1, 931, signature,
                    networksName);
        }
    }

    /**
     * Create a new network.
     */
    public final CBusBaseNetwork createNetwork(String name, String type,
                                                String interfaceId, String options) throws CBusNetworksException {
        // The class must declare a constructor taking (Project, type, interfaceId, name, options)
        // in that order. Any failure to find or call it becomes CBusNetworksCantStartException.
        Class<?> netClass = loadNetworkClass(type);
        CBusBaseNetwork cBusNet = null;
        try {
            Constructor<?> constructor = netClass.getDeclaredConstructor(
                    Project.class, String.class, String.class, String.class, String.class);
            cBusNet = (CBusBaseNetwork) constructor.newInstance(
                    project, type, interfaceId, name, options);
        } catch (Exception e) {
            throw new CBusNetworksCantStartException(
                    "Unable to start network class:"
                            + netClass.getName() + " (" + e.toString() + ")");
        }

        // With a null name, the network is built and reported to change observers but not added to
        // either collection.
        if (name != null) {
            // make sure it isn't in use
            CBusBaseNetwork existing = (CBusBaseNetwork) networksByName
                    .put(name, cBusNet);

            if (existing != null) {
                networksByName.put(name, existing);
                throw new CBusNetworksException("Network name already in use");
            }
            this.networks.add(cBusNet);
            SysEvent.log(5, 742, cBusNet.signature,
                    "Network created type=" + type + " address=" + interfaceId);
        }

        // Change observers are notified for every network created, named or not.
        notifyNetworkChangeObservers(cBusNet);
        return cBusNet;
    }

    /**
     * Update a Network with a new class name, address and options
     *
     * @param net       net to update
     * @param name      new name
     * @param type      new network type
     * @param interfaceId new interface address
     * @param options   new options
     * @throws CBusNetworksException
     */
    public final CBusBaseNetwork updateNetwork(CBusBaseNetwork net, String name,
                                                String type, String interfaceId, String options)
            throws CBusNetworksException {
        CBusBaseNetwork cBusNet = null;

        if (net != null) {
            cBusNet = net;
        } else {
            throw new CBusNetworksException("Network object is null.");
        }
        // When the settings already match, the same object is returned without being closed.
        if (cBusNet.networkNumber.equals(name)
                && cBusNet.interfaceType.equals(type)
                && cBusNet.interfaceAddress.equals(interfaceId)
                && (((cBusNet.options == null) || cBusNet.options.isEmpty())
                ? ((options == null) || options.isEmpty()) : cBusNet.options.equals(options))) {
            return cBusNet;
        }

        // If it is a different class we have to create a new subclassed network
        Class<?> netClass = loadNetworkClass(type);

        // A network cannot change class in place. The old object is closed, removed and replaced,
        // so callers must use the returned network.
        if (!cBusNet.getClass().equals(netClass)) {
            // We are moving between different network classes, so we must
            // remove this network
            try {
                // Close the network
                cBusNet.closeNetwork(null);
            } catch (CBusNetworkException ce) {
                // ignore Unable to close network
            }

            try {
                // Removal comes before creation, so if creation fails the old network is already
                // gone from the lists. Either failure is reported as one generic exception without
                // the original message.
                this.removeNetwork(cBusNet);
                cBusNet = createNetwork(name, type, interfaceId, options);
            } catch (CBusNetworksException e) {
                throw new CBusNetworksException("Unable to replace network object.");
            }
        } else {
            // Same class, so we can just update the existing network
            try {
                // The network is closed before its settings change and is not reopened here.
                cBusNet.closeNetwork(null);
            } catch (CBusNetworkException ce) {
                // ignore Unable to close network
            }
            cBusNet.setNetworkNumber(name);
            cBusNet.interfaceType = type;
            cBusNet.setInterfaceAddress(interfaceId);
            cBusNet.options = options;
            SysEvent.log(5, 742, cBusNet.signature,
                    "Network modified type=" + type + " address=" + interfaceId);
        }// else

        return cBusNet;
    }

    /**
     * Remove all networks.
     */
    public final void removeAllNetworks() {
        // The iterator's remove keeps the Vector walk valid. Unlike removeNetwork, there is no
        // check that a network is closed.
        for (Iterator<CBusBaseNetwork> iter = this.networks.iterator(); iter.hasNext(); ) {
            CBusBaseNetwork net = iter.next();

            if (net != null) {
                this.networksByName.remove(net.networkNumber);
                iter.remove();
                SysEvent.log(5, 743, net.signature, "Network deleted");
                notifyNetworkObservers(net);
            }
        }
    }

    /**
     * Remove a network from the project config.
     */
    private void removeNetworkByName(String netName)
            throws CBusNetworksException {
        if (netName == null) {
            throw new CBusNetworksException("No network name");
        }
        removeNetwork((CBusBaseNetwork) this.networksByName.get(netName));
    }

    /**
     * Remove a network from the project config.
     */
    public final void removeNetwork(CBusBaseNetwork net)
            throws CBusNetworksException {
        if (net == null) {
            throw new CBusNetworksException("Network not found");
        }
        // Only a network whose state is exactly "closed" (case-sensitive) may be removed.
        if (!net.interfaceState.equals("closed")) {
            throw new CBusNetworksOperatingException(
                    "network is operating");
        }
        this.networksByName.remove(net.networkNumber);
        this.networks.removeElement(net);
        SysEvent.log(5, 743, net.signature, "Network deleted");
        notifyNetworkObservers(net);
    }

    /**
     * Load the class for the specified network type.
     */
    private static Class<?> loadNetworkClass(String networkType)
            throws CBusNetworksNoClassException {
        String className;

        // A type containing a dot is taken as a full class name. Otherwise it is capitalised and
        // wrapped: "bridge" or "BRIDGE" becomes com.brinono.cgate.cbus.net.CBusBridgeNetwork.
        if (networkType.indexOf('.') >= 0) {
            className = networkType;
        } else {
            // we are only given a partial network class name, construct
            // the full name
            String abbName = Character.toUpperCase(networkType.charAt(0))
                    + networkType.substring(1, networkType.length()).toLowerCase();
            className = "com.brinono.cgate.cbus.net.CBus" + abbName
                    + "Network";
        }
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new CBusNetworksNoClassException(
                    "Unable to load class:" + className
                            + " for network type:" + networkType + " ("
                            + e.getMessage() + ")");
        }
    }

    /**
     * Create a comma separated list of all the network names.
     */
    public final String getNetworkNames() {
        // Names are joined in list order with commas and no spaces, e.g. "254,255". No networks
        // gives an empty string.
        String interfaceId = "";
        CBusBaseNetwork net;

        for (Enumeration<CBusBaseNetwork> en = this.networks.elements(); en.hasMoreElements(); ) {
            net = (CBusBaseNetwork) en.nextElement();
            interfaceId += net.networkNumber;
            if (en.hasMoreElements()) {
                interfaceId += ",";
            }
        }
        return (interfaceId);
    }

    /**
     * Get the number of networks in the config.
     *
     * @return
     */
    private int getNetworkCount() {
        return this.networks.size();
    }

    /**
     * Get the Vector of networks
     *
     * @return
     */
    public final Vector<CBusBaseNetwork> getNetworks() {
        // This is the live Vector, not a copy; changes made through it do not update
        // networksByName.
        return this.networks;
    }

    /**
     * Find the specified network.
     *
     * @return A reference to the network or null if not found.
     */
    public final ManagedObject getNetwork(String netName) {
        if (netName == null) {
            return null;
        }
        // Returns null both for a null name and for an unknown one.
        return (ManagedObject) this.networksByName
                .get(netName);
    }

    /**
     * Get the number of running networks.
     *
     * @return int number of running networks
     */
    public final int getRunningNetworkCount() {
        Enumeration<CBusBaseNetwork> en = this.networks.elements();
        int count = 0;

        while (en.hasMoreElements()) {
            CBusBaseNetwork net = (CBusBaseNetwork) en.nextElement();

            // "running" is matched ignoring case, unlike the exact "closed" check in
            // removeNetwork.
            if (net.interfaceState.equalsIgnoreCase("running")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stop all the networks.
     */
    public final void stopAll() {
        // A network that fails to close is logged and the remaining networks are still closed.
        for (Enumeration<CBusBaseNetwork> en = this.networks.elements(); en.hasMoreElements(); ) {
            CBusBaseNetwork cBusNet = (CBusBaseNetwork) en.nextElement();

            try {
                cBusNet.closeNetwork(null);
            } catch (CBusNetworkException ce) {
                SysEvent.log(1, 923, signature, ce
                        .getMessage());
            }
        }
    }

    /**
     * Start the appropriate network source.
     * Reads the configuration property <code>network.source</code>, which is
     * <code>file</code> or <code>db</code>.
     */
    public final void loadNetworks() {
        // Any value other than "file", in any case, loads from the database, which is also the
        // default.
        String source = this.project.getConfigValue("network.source",
                "db");
        if (source.equalsIgnoreCase("file")) {
            try {
                // load from file
                loadNetworksFromFile();
            } catch (CBusNetworksBadParameterException e) {
                SysEvent.log(1, 932, signature,
                        "bad token in networks file");
            } catch (CBusNetworksException e) {
                SysEvent.log(1, 936, signature, e
                        .getMessage());
            }
        } else {
            // get it from the database
            try {
                // load from db
                loadNetworksFromDatabase(null);
            } catch (CBusNetworksBadParameterException e) {
                SysEvent.log(1, 932, signature, e
                        .getMessage());
            } catch (CBusNetworksException e) {
                SysEvent.log(1, 936, signature, e
                        .getMessage());
            }
        }
    }

    /**
     * Update networks database with current network definitions in memory
     *
     * @throws CBusNetworksException
     */
    public final void updateDatabase()
            throws CBusNetworksException {
        if (this.project == null) {
            throw new CBusNetworksException("Can't find project");
        }
        CGateTagDatabase tdb = project.getTagDatabase();
        if (tdb == null) {
            throw new CBusNetworksException("No database for project");
        }
        // List observers are told only after the database sync succeeds.
        if (!tdb.syncNetworks(this)) {
            throw new CBusNetworksException("Error updating networks");
        }

        // Let the network list observers know that the list has changed
        this.notifyListObservers();
    }

    /**
     * Write the networks file with the current network definitions,
     * keeping the previous file with a ".0" suffix.
     *
     * @throws CBusNetworksException
     */
    public final void writeNetworksFile()
            throws CBusNetworksException {
        File netDestination = null;
        File netSource = null;
        PrintWriter out = null;

        if (this.project == null) {
            throw new CBusNetworksException("Can't find project");
        }

        String netFileName = this.project.getNetworksFileName();
        // Rename old networks file
        netDestination = new File(ConfigUtil.getConfigValue(
                "config-path", "config"), netFileName
                + "." + "0");
        // The previous backup is deleted so the current file can take the ".0" name. Both results
        // are ignored; if the rename fails, the current file is simply overwritten below.
        netDestination.delete();
        netSource = new File(ConfigUtil.getConfigValue(
                "config-path", "config"), netFileName);
        netSource.renameTo(netDestination);

        // Create the new networks file and add any stored networks
        try {
            // By this point the old file has already been moved aside, so if opening fails the
            // ".0" file holds the only copy.
            out = new PrintWriter(new FileWriter(netSource));
        } catch (IOException e) {
            throw new CBusNetworksException(
                    "Can not write file");
        }
        // Print file header
        String projectName = this.project.name3;
        String writtenDate = new Date().toString();
        String cgateVersion = Clock.getVersion();
        // Header lines start with '#', which the file loader treats as comments.
        out.println("#");
        out.println("# C-Gate Server Networks file");
        out.println("# Project:" + projectName);
        out.println("# Written:" + writtenDate);
        out.println("# C-Gate Version:" + cgateVersion);
        out.println("#");
        // Each network is written as name, type, address and options, separated by tabs. Null
        // options give an empty last field.
        for (Enumeration<CBusBaseNetwork> en = this.networks.elements(); en
                .hasMoreElements(); ) {
            CBusBaseNetwork net = (CBusBaseNetwork) en.nextElement();
            String name = net.networkNumber;
            String type = net.getInterfaceType();
            String interfaceId = net.getInterfaceAddress();
            String options = net.getOptions();

            if (options == null) {
                options = "";
            }
            out.println(name + "\t" + type + "\t" + interfaceId + "\t" + options);
        }
        out.close();
    }

    /**
     * Loads the networks into the configuration from the database.
     */
    public final void loadNetworksFromDatabase(ParameterNode event)
            throws CBusNetworksException {
        if (this.project == null) {
            throw new CBusNetworksException("Can't find project");
        }
        CGateTagDatabase tdb = project.getTagDatabase();
        if (tdb == null) {
            throw new CBusNetworksException("No database for project");
        }
        tdb.startNetworks(this, event);
    }

    /**
     * @return List of CBusBaseNetworks
     */
    public final List<CBusBaseNetwork> getNetworkList() {
        return this.networks;
    }

    /**
     * Renames a network.
     *
     * @param net
     * @param newName
     * @param reply   Add any errors to the pending reply
     * @throws CBusNetworksException
     */
    public final void renameNetwork(CBusBaseNetwork net, String newName, Response reply)
            throws CBusNetworksException {
        if (net == null) {
            throw new CBusNetworksException("Network not found");
        } // if
        if (newName == null) {
            throw new CBusNetworksException(
                    "No new network name");
        } // if
        // make sure new name is not being used
        if (this.networksByName.containsKey(newName)) {
            throw new CBusNetworksException(
                    "New name is in use");
        } // if

        String oldName = net.networkNumber;
        // The new name is saved on the network before the map is re-keyed under it.
        net.setNetworkNumberAndSave(newName);

        this.networksByName.remove(oldName);
        this.networksByName.put(newName, net);
        // The old name is replaced by the new one in the interface address. An open network
        // refuses the change; this records a pending reply with code 120 instead of failing the
        // rename.
        if (!net.setInterfaceAddress(ClockFixData.replaceSegment(oldName,
                newName, net.getInterfaceAddress())))
            reply.setPendingReply(120,
                    "Interface not changed for network " + newName
                            + " because it is open");

        // change addresses in all bridge networks attached to the old network
        for (Enumeration<CBusBaseNetwork> en = this.networks.elements(); en.hasMoreElements(); ) {
            CBusBaseNetwork bn = en.nextElement();

            // Every other bridge network gets the same address rewrite. The renamed network itself
            // was handled above, so it is skipped.
            if ((!newName.equals(bn.networkNumber))
                    && (bn instanceof CBusBridgeNetwork))
                if (!bn.setInterfaceAddress(ClockFixData.replaceSegment(
                        oldName, newName, bn.getInterfaceAddress())))
                    reply.setPendingReply(120,
                            "Interface not changed for network "
                                    + bn.networkNumber + " because it is open");
        } // for
    }

    /*
     * ---------------------------------------------------------------------------
     * Configuration parameters
     * ---------------------------------------------------------------------------
     */
    // list of available networks
    StringParameter networksParameter = new StringParameter(
            "Networks",
            "List of available C-Bus networks",
            2,
            8,
            new NetworksParameterUpdater(this),
            "");
}
