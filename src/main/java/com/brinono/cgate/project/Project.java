package com.brinono.cgate.project;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.config.ConfigValueNotDifferentException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.TagUpdateException;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.NetVar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.AddressResolver;
import unnamed.CGateTagDatabase;
import unnamed.ConfigItem;
import unnamed.ConfigStore;
import unnamed.ConfigProvider;
import unnamed.ContextHolder;
import unnamed.ContextProjectRef;
import unnamed.ContextRegistry;
import unnamed.DebugLogger;
import unnamed.EntityList;
import unnamed.LoadedProject;
import unnamed.ManagedObject;
import unnamed.ConfigUtil;
import unnamed.ObjectRegistry;
import unnamed.ProjectRegistry;
import unnamed.ProjectSessionUpdater;
import unnamed.ProjectStateUpdater;
import unnamed.ResponseListener;
import unnamed.StringParameter;

/**
 * A project owns its network manager and tag database and moves through the states stopped,
 * starting, started and stopping. The state3 field indexes STATE_NAMES, so it must stay in the
 * range 0 to 3.
 */
public abstract class Project extends ContextHolder implements
        ConfigProvider
{

    // project name
    public String name3 = null;

    // tag database
    public CGateTagDatabase tagDatabase = null;

    // network manager
    public DebugLogger networkManager = null;

    // states
    private static int STATE_STOPPED  = 0;
    private static int STATE_STARTED  = 1;
    private static int STATE_STOPPING = 2;
    private static int STATE_STARTING = 3;

    // current state
    public int state3 = STATE_STOPPED;

    // state names
    public static final String[] STATE_NAMES = { "stopped", "started",
            "stopping", "starting" };

    // Record the current time as the start time.
    public final void getMethodDescriptions()
    {
        // In spite of its name, this method only records the current time in startTime.
        startTime = new Date();
    }

    public Date startTime = null;

    private Date getStartTime()
    {
        return startTime;
    }

    @SuppressWarnings("unchecked")
    public Project(String n)
    {
        // The name must be set after super(); the signature address becomes "//" plus the name,
        // and registering last publishes the project under that name.
        super();

        // network list property
        properties.register(networksParameter);

        // access context locks property
        accessContextLocksParameter = new StringParameter(
                "AccessContextLocks",
                "List of access contexts using this project",
                2, 8,
                new ProjectSessionUpdater(this), "");
        properties.register(accessContextLocksParameter);

        // set the project's name
        name3 = n;

        // initialise signature
        signature.assign("//" + n, null, false);

        // Create the network manager if there isn't one.
        if(networkManager == null)
            networkManager = new DebugLogger(this);

        // Register ourselves.
        ObjectRegistry.register(n, this);
    }

    private void ensureNetworks()
    {
        // Create the network manager if there isn't one.
        if(networkManager == null)
            networkManager = new DebugLogger(this);
    }

    // Release the network manager.
    public final void getPropertyTable()
    {
        // This drops the manager reference without stopping its networks; shutdown calls stop()
        // before it for that reason.
        if(networkManager != null)
            networkManager = null;
    }

    public abstract void getMethodTable();

    // Returns the given message unchanged.
    private static String passThrough(String message)
    {
        return message;
    }

    /*
     * Methods.
     */

    public abstract void onInit(String path) throws ProjectException;

    // start the program
    public final synchronized void start()
    {
        // A manager released by getPropertyTable is recreated here, but it starts out holding none
        // of the earlier networks.
        if(networkManager == null)
            networkManager = new DebugLogger(this);

        // signal the state
        state3 = STATE_STARTING;

        // start networks
        DebugLogger networkManager2 = networkManager;

        /**
         * Start all networks.
         */
        for(Enumeration<CBusBaseNetwork> en = networkManager2.networks
                .elements(); en.hasMoreElements();)
        {
            /**
             * Start a network.
             */
            CBusBaseNetwork network = en.nextElement();

            // One failed network raises event 922 and the loop goes on, so the project still ends
            // as started.
            try
            {
                // Start with no response listener.
                network.openNetwork((ResponseListener) null);
            }
            catch(CBusNetworkException cNE)
            {
                // Error message.
                SysEvent.log(1, 922,
                        networkManager2.signature, cNE.getMessage());
            }
        }

        // Successfully started.
        state3 = STATE_STARTED;
    }

    // stop the program
    public final synchronized void stop()
    {
        // When no manager exists, the state is left untouched, even if it is not stopped.
        if(networkManager != null)
        {
            // signal the state
            state3 = STATE_STOPPING;

            // stop networks
            DebugLogger networkManager2 = networkManager;

            for(Enumeration<CBusBaseNetwork> en = networkManager2.networks
                    .elements(); en.hasMoreElements();)
            {
                CBusBaseNetwork network = en.nextElement();

                // A failed stop raises event 923, and the remaining networks are still stopped.
                try
                {
                    network.closeNetwork((ResponseListener) null);
                }
                catch(CBusNetworkException cNE)
                {
                    // Error message
                    SysEvent.log(1, 923,
                            networkManager2.signature, cNE.getMessage());
                }
            }

            // signal the state
            state3 = STATE_STOPPED;
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Shutdown the program, release resources and notify listeners
     * 
     */
    public void shutdown()
    {
        // The order matters: networks are stopped before the manager is released, then the
        // subclass cleanup runs.
        stop();
        getPropertyTable();
        getMethodTable();
    }

    // -------------------------------------------------------------------------
    /**
     * Return the name of the project
     * 
     */
    public final String getName()
    {
        return name3;
    }

    // -------------------------------------------------------------------------
    /**
     * Return the networks file name for the current project
     * 
     */
    public final String getNetworksFileName()
    {
        String file = ConfigUtil.getConfigValue("networks-file",
                "networks.txt");

        // This is a reference comparison, so only the registry's own default string object escapes
        // the prefix. For a project "home" the result is "home-networks.txt".
        if(name3 != ProjectRegistry.getActiveProjectName())
            file = name3 + "-" + file;

        return file;
    }

    // -------------------------------------------------------------------------
    /**
     * Return the number of networks running for the project
     * 
     */
    public final int countRunningNetworks()
    {
        int result = 0;

        if(networkManager != null)
        {
            DebugLogger networkManager2 = networkManager;

            for(Enumeration<CBusBaseNetwork> en = networkManager2.networks
                    .elements(); en.hasMoreElements();)
            {
                CBusBaseNetwork network = en.nextElement();

                // Network states are matched against "running" without regard to case.
                if(network.interfaceState.equalsIgnoreCase("running"))
                {
                    result++;
                }
            }
        }

        return result;
    }

    // -------------------------------------------------------------------------
    /**
     * Return a vector of networks associated with this project
     * 
     */
    @SuppressWarnings("unchecked")
    public final Vector<CBusBaseNetwork> getNetworks()
    {
        // This returns null when no manager exists; getNetworkList returns an empty list instead.
        Vector<CBusBaseNetwork> retval = null;

        if(networkManager != null)
        {
            retval = networkManager.networks;
        }

        return retval;
    }

    // -------------------------------------------------------------------------
    /**
     * Return the network manager of the project
     * 
     */
    public final DebugLogger getNetworkManager()
    {
        return networkManager;
    }

    // -------------------------------------------------------------------------

    // return the tag database object for the project
    /**
     * Return the tag database object of the project
     * 
     */
    public CGateTagDatabase getTagDatabase()
    {
        return tagDatabase;
    }

    // -------------------------------------------------------------------------

    // set the tag database object
    public void setTagDatabase(CGateTagDatabase database)
    {
        tagDatabase = database;
    }

    // -------------------------------------------------------------------------

    // Called to resolve network names within a project.
    @Override
    @SuppressWarnings("unchecked")
    public final void resolve(StringTokenizer st, boolean usePathResolve,
            EntityList list, boolean absolute, String address)
            throws AddressParseException
    {
        // If there are no more tokens, return the project itself.
        if(!st.hasMoreTokens())
        {
            // An address that ends at the project resolves to the project itself.
            list.add(this);
            return;
        }

        // Grab next name.
        String name = st.nextToken();

        // "cbus" names the network manager itself and ignores any tokens after it; it may add null
        // when no manager exists.
        if(name.equals("cbus"))
        {
            // return the network manager
            list.add(networkManager);

            // done
            return;
        }

        try
        {
            // Test if they want path traversal.
            if(name.equalsIgnoreCase("p"))
            {
                // A "p" token switches on path resolution and must be followed by a network name.
                usePathResolve = true;
                // May throw.
                name = st.nextToken();
            }
        }
        catch(NoSuchElementException ex)
        {
            throw new AddressParseException("Bad address (not enough tokens)");
        }

        // Test if they want network wildcard.
        if(name.equals("*"))
        {
            // Test for "too many tokens".
            if(st.hasMoreTokens())
                throw new AddressParseException("Bad wildcard");

            // The wildcard must be the last token; it adds every network and adds nothing when
            // there is no manager.
            if(networkManager != null)
            {
                Vector<CBusBaseNetwork> networks = networkManager.networks;

                if(networks != null)
                {
                    for(Enumeration<CBusBaseNetwork> en = networks.elements(); en.hasMoreElements();)
                    {
                        CBusBaseNetwork network = en.nextElement();
                        list.add(network);
                    }
                }
            }
            return;
        }

        // OK, proceed to resolve network.
        if(networkManager != null)
        {
            // Lookup same name.
            ManagedObject obj = networkManager.getNetwork(name);

            // The remaining tokens are handed to the matched network to resolve further.
            if(obj != null)
            {
                // Resolve rest of tokens.
                obj.resolve(st, usePathResolve, list, absolute, address);
            }
            else
            {
                // If not found, fail.
                throw new AddressParseException("Network not found");
            }
        }
        else
        {
            // No networks, fail.
            throw new AddressParseException("Network not found");
        }
    }

    // Retrieve level from tag database.
    public final int getTagLevel(String levelName, String address)
    {
        // Every failure is reported as NumberFormatException so callers can treat it like a bad
        // number.
        if(tagDatabase != null)
        {
            // Check for rubbish.
            if((levelName == null) || (address == null))
                throw new NumberFormatException("Bad tag or address");

            // Create temporary list.
            Vector<Object> result = new Vector<Object>();

            // Perform retrieval of *ONE* item.
            if(tagDatabase.addByAddress(address, result) != 1)
            {
                // Bad address.
                throw new NumberFormatException("Bad tag or address");
            }

            // OK, get the result.
            Object obj = result.get(0);

            // The address must match exactly one tag; the first level whose tag name equals
            // levelName wins, and its value must fall in the range 0 to 255.
            if(obj instanceof NetVar)
            {
                NetVar tag = (NetVar) obj;

                // Retrieve the levels.
                Level[] levels = tag.getLevel();

                if(levels != null)
                {
                    // Loop over levels.
                    for(int i = 0; i < levels.length; i++)
                    {
                        // Get level name.
                        String levelNameFromTag = levels[i].getTagName();

                        // Check if we have found the right
                        // level.
                        if(levelNameFromTag != null)
                            if(levelNameFromTag.equals(levelName))
                            {
                                // Retrieve the level.
                                String level = levels[i].getValue();

                                // Parse and check range.
                                return (AddressResolver.parseNumberInRange(level,
                                        0, 255));
                            }
                    }
                }
            }

            // Didn't find tag.
            throw new NumberFormatException("Tag not found");
        }
        // No tag database, fail.
        throw new NumberFormatException("No level tag");
    }

    // -------------------------------------------------------------------------

    // notify the project that a network has changed
    public final void notifyNetworkChanged(CBusBaseNetwork network)
    {
        // Without a tag database, network changes are dropped without notice.
        if(tagDatabase != null)
        {
            tagDatabase.pushUnitPrograms(network);
        }
    }

    // -------------------------------------------------------------------------

    // get the status of the project
    /**
     * Return the status of the project
     * 
     */
    public final LoadedProject getStatus()
    {
        // This throws if state3 falls outside 0 to 3.
        return new LoadedProject(name3, STATE_NAMES[state3]);
    }

    // -------------------------------------------------------------------------
    /**
     * Return the state name of the project
     * 
     */
    private String getStateName2()
    {
        return STATE_NAMES[state3];
    }

    // -------------------------------------------------------------------------

    // initialise the tag database for use with the project
    public void initTagDatabase()
    {
        // create a tag database object
        CGateTagDatabase database = CGateTagDatabase.create();
        // The database shares this project's signature object and is keyed by the project name.
        database.signature = signature;
        database.projectAddress = name3;

        // initialise the database
        database.initialise(name3);

        // set the database
        tagDatabase = database;
    }

    // -------------------------------------------------------------------------
    /**
     * push updated information to the project from a unit
     * 
     */
    public final void notifyUnitChanged(CBusBaseNetwork network, CBusUnit unit)
    {
        // check the database exists
        if(tagDatabase != null)
        {
            try
            {
                // A failed sync constructs an exception that is neither thrown nor logged, so the
                // failure goes unreported.
                tagDatabase.syncUnit(network, unit, null);
            }
            catch(TagUpdateException x)
            {
                new ProjectTagUpdateException(x.getMessage());
            }
        }
    }

    // -------------------------------------------------------------------------

    // return a list of network objects for an iteration
    @SuppressWarnings("unchecked")
    public final List<CBusBaseNetwork> getNetworkList()
    {
        // list to return
        List retval = null;

        // check the network manager exists
        if(networkManager != null)
        {
            // get the list from the network manager
            retval = networkManager.networks;
        }
        else
        {
            // no networks
            retval = new ArrayList<Object>();
        }

        // done
        return retval;
    }

    // retrieve a single parameter item from the config list
    @Override
    public final ConfigItem getConfigParameter(String key)
    {
        // A context value overrides the global store; items that are unknown or invalid come back
        // as null.
        ConfigItem item = null;

        // check for context
        if(context != null)
        {
            try
            {
                item = context.getParameter(key);
            }
            catch(ConfigUnknownParameterException ex)
            {
                item = null;
            }
        }

        // if not found in context check the default
        if(item == null)
        {
            try
            {
                item = ConfigStore.instance.getItem(key);
            }
            catch(ConfigUnknownParameterException ex)
            {
                // not part of the config
                return null;
            }
        }

        // check if the item is valid
        if(item.isObsolete())
        {
            return null;
        }

        // done
        return item;
    }

    /**
     * The key must exist in the global store. An override is created in the context only when the
     * value differs; setting the current value throws ConfigValueNotDifferentException. With no
     * context, nothing is stored.
     */
    @Override
    public final void setConfigValue(String key, String value)
            throws ConfigUnknownParameterException,
            ConfigValueNotDifferentException
    {
        ConfigItem item = null;
        // retrieve the item for verification
        item = ConfigStore.instance.getItem(key);

        // check it exists
        if(item == null)
        {
            // does not exist
            throw new ConfigUnknownParameterException();
        }

        // check for item
        if(context != null)
        {
            ConfigItem contextItem;

            // try to retrieve it from the context
            // (in case it already contains a value)
            try
            {
                contextItem = context.getParameter(key);
            }
            catch(ConfigUnknownParameterException ex)
            {
                contextItem = null;
            }

            // if not found in context compare with the default
            if(contextItem == null)
            {
                // check values are different
                if(item.value.equals(value))
                    throw new ConfigValueNotDifferentException();

                // add the config parameter to the context
                contextItem = context.addParameter(item);
            }
            else
            {
                // check values are different
                if(contextItem.value.equals(value))
                    throw new ConfigValueNotDifferentException();
            }

            // set the new value
            contextItem.value = value;
        }
    }

    /**
     * This clears the context override and the per-network overrides, so the value falls back to
     * the global default.
     */
    @Override
    public final void removeConfigParameter(String key)
            throws ConfigUnknownParameterException
    {
        ConfigItem item = null;
        // retrieve the item for verification
        item = ConfigStore.instance.getItem(key);

        // check it exists
        if(item == null)
        {
            // does not exist
            throw new ConfigUnknownParameterException();
        }

        // check for item
        if(context != null)
        {
            // try to remove the item from the context (in
            // case it has
            // been overridden)
            try
            {
                context.removeParameter(key);
            }
            catch(ConfigUnknownParameterException ex)
            {
            }
        }

        // get the network list
        List<CBusBaseNetwork> networkList = this.getNetworkList();

        // iterate over networks
        for(CBusBaseNetwork network : networkList)
        {
            // remove the config item
            network.removeConfigParameter(key);
        }
    }

    // retrieve a single parameter value from the config list
    public final String getConfigValue(String key, String defaultValue)
    {
        ConfigItem item = getConfigParameter(key);

        if(item != null)
        {
            // return this item
            return item.value;
        }

        // A missing key is logged, then the caller's default is returned.
        SysEvent
                .log(SysEvent.defaultSeverity, SysEvent.defaultCode, null, "config option not found.");

        // not part of the config
        return defaultValue;
    }

    // get the sync-time config value in 'ms'
    public final int getSyncTime()
    {
        // The setting is in seconds; the default of 3600 gives 3600000 ms. Values above about
        // 2147483 seconds overflow int, and text that is not a number throws.
        return Integer.parseInt(getConfigValue("sync-time", "3600")) * 1000;
    }

    // check whether sync padding is enabled
    public final boolean isSyncPaddingEnabled()
    {
        // Any value other than "yes", in any case, counts as disabled.
        return getConfigValue("sync.padding.enabled", "yes")
                .equalsIgnoreCase("yes");
    }

    // get the sync-padding factor as a decimal from 0.1 to 1
    public final double getSyncPaddingFactor()
    {
        // get factor
        double result = Double.parseDouble(getConfigValue(
                "sync.padding.sync-time-factor", "0.75"));

        // prevent factor from exceeding upper limit
        if(result > 1.0)
            result = 1.0;

        // prevent factor from exceeding lower limit
        if(result < 0.1)
            result = 0.1;

        // return the correct factor
        return result;
    }

    // get the minimum sync-padding time in seconds
    public final int getSyncPaddingMinimum()
    {
        // Text that is not a number throws NumberFormatException; the value is not range checked.
        return Integer.parseInt(getConfigValue("sync.padding.minimum", "5"));
    }

    // get the maximum sync-padding time in seconds
    public final int getSyncPaddingMaximum()
    {
        return Integer.parseInt(getConfigValue("sync.padding.maximum", "300"));
    }

    // check if the parameter exists in either context or default
    public final boolean hasConfigParameter(String key)
    {
        // When a context exists, only the context is checked and not the global store.
        boolean result = false;

        // check for context
        if(context != null)
        {
            // look in the context
            result = context.hasParameter(key);
        }
        else
        {
            // look in the default
            result = ConfigStore.instance.contains(key);
        }

        // check result
        return result;
    }

    /**
     * Subclasses implement the start and stop hooks; the shown start() and stop() do not call
     * them.
     */
    public abstract void onStart() throws ProjectException;

    public abstract void onStop() throws ProjectException;

    // return a string list of all access contexts currently using
    // this project
    public final String getAccessContextList()
    {
        // string list
        String result = "";

        // context list
        ContextRegistry contexts = ProjectRegistry.sessionActiveProjects;

        // purge stale contexts
        contexts.purgeStale();

        // iterate over contexts
        for(ContextProjectRef reference : contexts.refs)
        {
            // check if this context refers to this project
            Object project = reference.projectRef.get();

            // The weak references are compared by identity, and contexts whose referent was
            // collected are skipped.
            if(project != this)
                continue;

            // add this reference to the list
            AccessContext accessContext = (AccessContext) reference.contextRef
                    .get();

            // check if there is an accessContext present
            if(accessContext != null)
            {
                // This is a reference check against the "" literal that result starts as; it works
                // because that literal is interned, and any concatenation gives a new object.
                if(result != "")
                {
                    result += ",";
                }

                result += accessContext.toString();
            }
        }

        // done
        return result;
    }

    // property variables

    // network list property
    public StringParameter networksParameter = new StringParameter("Networks",
            "List of networks for this project", 2, 8,
            new ProjectStateUpdater(this), "");

    // access context locks property
    public StringParameter accessContextLocksParameter;
}
