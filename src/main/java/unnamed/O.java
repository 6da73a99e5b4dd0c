package unnamed;

import com.brinono.cgate.cbus.app.clock.CBusClockApplication;
import com.brinono.cgate.cbus.app.enablecontrol.CBusEnableControlApplication;
import com.brinono.cgate.cbus.core.CBusApplicationsException;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the application specification table and maps C-Bus application addresses (0 to 255) to the
 * classes that implement them. Entries are searched in order, so an earlier entry whose range
 * covers an address wins over any later one.
 */
public class O
{

    /**
     * Package prefix given to a class name in a spec file when that name has no dot.
     */
    private static String applicationPackage = "com.brinono.cgate.cbus.app";
    /**
     * Resource path of the built-in spec, looked up relative to this class on the classpath.
     */
    private static String specResourcePath = "/application.spe";

    // Name of the user application.spe stored in the config/ directory.
    private static String specFileName = "application.spe";

    // A vector of MethodInfo
    private static Vector applications = null;


    /**
     * Loads the CBus application catalog. If that fails, the
     * specification in the JAR is loaded instead. Any specifications
     * provided by the user in config/application.spe are read afterwards.
     */
    private static void loadCatalog()
    {

        // Try to start by loading the new catalog XML from the filename

        applications = null;

        // The XML catalog is tried first; only if it throws or yields null is the built-in spec
        // used.
        ApplicationCatalog appCat = new ApplicationCatalog();
        try
        {
            // This replaces the vector made in ensureCatalogLoaded, so a successful catalog load
            // discards that empty list.
            applications = appCat.loadApplications();
        }
        catch (CBusApplicationsException cae)
        {
            SysEvent.log(
                1,
                902,
                null,
                "Loading applications catalog failed. Falling back to applications.spe: " + cae.getMessage()
                );
            // Cleared again so the fallback below runs even if the failed load left a value
            // behind.
            applications = null;
        }

        // On failure of load, fall back to the app.spe file

        if (applications == null)
        {

            // Read the application spec file from the JAR

            Class calledFrom = null;
            try
            {
                // The class is looked up by its simple name, so this only resolves when a class
                // called O exists in the default package. If it doesn't, the method returns and
                // leaves applications null.
                calledFrom = Class.forName( "unnamed.O" );
            }
            catch (ClassNotFoundException cnfe)
            {
                // Returning here skips the user spec file too, and applications stays null.
                return;
            }

            InputStream specStream = calledFrom.getResourceAsStream( specResourcePath );
            // With no built-in spec, the user file is not read either, and applications stays
            // null.
            if (specStream == null)
            {
                SysEvent.log(
                    1,
                    902,
                    null,
                    "Missing application specification file " + specResourcePath
                    );
                return;
            }
            // Parse the embedded JAR file into an empty list.
            applications = new Vector();
            // Built-in entries go at the end, in file order.
            parseSpecStream( specStream, specResourcePath, false );

        }

        // Read the vendor specified application specifier after
        // the JAR file, so it can overide these.

        try
        {
            // The config directory comes from "config-path" and defaults to "config". The user
            // file is optional, so a missing file is not an error.
            File specFile = new File(
                ConfigUtil.getConfigValue( "config-path", "config" ),
                specFileName
                );
            // A missing or unreadable file is dropped silently by the empty catch below.
            FileInputStream vSet = new FileInputStream( specFile );
            // Vendor entries go in front, so they override built-in ranges that cover the same
            // addresses.
            parseSpecStream( vSet, specFileName, true );
        }
        catch (IOException ioe)
        {
        }

    }

    /**
     * Process the data from the supplied application
     * specification input stream.
     *
     * If the isVendor flag is true, the entries in the stream
     * will be inserted at the start of the applications Vector,
     * so they will override the built-in definitions. If it is
     * false, the entries will be added to the end of the Vector.
     */
    private static void parseSpecStream(
        InputStream specStream,
        String specFileName,
        boolean isVendor
        )
    {

        // Parse the Application Specification File and build table

        BufferedReader inbr = new BufferedReader(
            new InputStreamReader( specStream )
            );

        // Each entry takes one line: name, range start, range end, default address, class, then
        // free text as the description.
        StreamTokenizer appfile = new StreamTokenizer( inbr );

        // Every character from '!' to 255 is a word character, so numbers arrive as words and '#'
        // starts a comment to the end of the line.
        appfile.resetSyntax();
        appfile.whitespaceChars( 0, ' ' );
        appfile.wordChars( '!', 255 );
        appfile.commentChar( '#' );
        appfile.slashSlashComments( false );
        // Line ends come back as tokens, which marks where the trailing description stops.
        appfile.eolIsSignificant( true );

        try
        {

            // TT_EOF is -1 and TT_WORD is -3; numbers are read as words

            int token = appfile.nextToken();
            // Insert position for vendor entries, so they keep their file order at the front of
            // the list.
            int sfIndex = 0; // Where to start adding applications
            // These persist across entries, so a bad number on one line leaves the value from the
            // previous entry in place.
            int minArgs = -1;
            int maxArgs = -1;
            while (true)
            {

                // Skip anything that does not start an entry, such as line ends
                if (token != StreamTokenizer.TT_WORD && token != StreamTokenizer.TT_EOF)
                {
                    token = appfile.nextToken();
                    continue;
                }

                if (token == StreamTokenizer.TT_EOF)
                {
                    break;
                }

                String apname = appfile.sval;
                String fullPath = "";

                // Get the start of the application address range

                token = appfile.nextToken();
                if (token != StreamTokenizer.TT_WORD)
                {
                    reportSyntaxError( specFileName, apname );
                    return;
                }
                String maccS = appfile.sval;
                try
                {
                    // Must be within 0..255. A bad value is reported, but the entry is still added
                    // with the last good value.
                    minArgs = AddressResolver.parseNumberInRange(
                        maccS,
                        0,
                        255
                        );
                }
                catch (NumberFormatException nfEx)
                {
                    reportSyntaxError( specFileName, apname );
                }

                // Get the end of the application address range

                token = appfile.nextToken();
                // A missing field stops parsing the whole stream, and entries already added are
                // kept.
                if (token != StreamTokenizer.TT_WORD)
                {
                    reportSyntaxError( specFileName, apname );
                    return;
                }
                maccS = appfile.sval;
                try
                {
                    maxArgs = AddressResolver.parseNumberInRange(
                        maccS,
                        0,
                        255
                        );
                }
                catch (NumberFormatException nfEx)
                {
                    reportSyntaxError( specFileName, apname );
                }

                // The default address is required but not used

                token = appfile.nextToken();
                // Its value is never checked or stored.
                if (token != StreamTokenizer.TT_WORD)
                {
                    reportSyntaxError( specFileName, apname );
                    return;
                }

                // The class to load

                token = appfile.nextToken();
                if (token != StreamTokenizer.TT_WORD)
                {
                    reportSyntaxError( specFileName, apname );
                    return;
                }
                // Stored in description below and qualified with applicationPackage when it has no
                // dot, e.g. "lighting.X" is kept as is and "Foo" becomes
                // "com.brinono.cgate.cbus.app.Foo".
                fullPath = appfile.sval;

                // Collect the rest of the line as the description

                String usage = "";
                // Words are joined with no separator, so spaces between description words are
                // lost.
                do
                {
                    token = appfile.nextToken();
                    // 10 is '\n', the end-of-line token.
                    if (token != 10 && token != appfile.TT_EOF)
                    {
                        usage = usage + appfile.sval;
                    }
                }
                while (token != '\n' && token != appfile.TT_EOF);
                // Add it to the catalog
                MethodInfo mi = new MethodInfo();
                // className holds the application name and description holds the class name, not
                // free text.
                mi.className = apname;
                mi.minArgs = minArgs;
                mi.maxArgs = maxArgs;
                mi.usage = usage;
                mi.description = fullPath.indexOf( '.' ) >= 0 ? fullPath : applicationPackage + "." + fullPath;

                if (isVendor)
                {
                    // Inserting at sfIndex rather than 0 keeps vendor entries in file order, ahead
                    // of all earlier entries.
                    applications.insertElementAt( mi, sfIndex );
                    sfIndex += 1;
                }
                else
                {
                    applications.add( mi );
                }
                // Moves past the end-of-line token that ended the description.
                token = appfile.nextToken();

            }
        }
        catch (IOException ioeSpecFile)
        {
            // A read error ends the parse, and entries added so far are kept.
            SysEvent.log(
                1,
                952,
                null,
                "Error reading application specification: " + specFileName
                );
        }

    }

    private static void reportSyntaxError(
        String specFileName,
        String apname
        )
    {
        SysEvent.log(
            1,
            953,
            null,
            "Syntax error in application specification file: " + specFileName +
            " in application name: " + apname
            );
    }

    /**
     * Returns false for a null or unknown name, or when the class cannot be loaded.
     */
    private static boolean loadApplicationByName( String appName )
    {
        ensureCatalogLoaded();
        MethodInfo mi = null;
        if (appName != null)
        {
            mi = findApplicationByName( appName );
        }
        return mi != null ? loadApplicationClass( mi ) : false;
    }

    /**
     * Returns the addresses of the enable control and clock
     * applications when they are configured, or null if neither is.
     */
    public static int[] getEnabledAddresses()
    {
        // Scratch array with one slot for each possible address. At most two are used.
        int[] t = new int[ 256 ];
        int num = 0;

        if (CBusEnableControlApplication.isSaveStateConfigured())
        {
            // Enable control takes the first slot, so when both are configured the order is {0xcb,
            // 0xdf}.
            t[ 0x00 ] = 0xcb;
            num += 1;
        }
        if (CBusClockApplication.isSaveStateConfigured())
        {
            t[ num ] = 0xdf;
            num += 1;
        }
        // Returns null rather than an empty array when neither application is configured.
        if (num > 0)
        {
            int[] saddrs = new int[num];
            for (int i = 0; i < num; i++)
            {
                saddrs[ i ] = t[ i ];
            }
            return saddrs;
        }
        return null;
    }

    /**
     * Create and return the CBusApplication object for the
     * application at the specified address, on the specified
     * network. Return null if unable to create the object.
     */
    public static CBusApplication createApplication(
        CBusBaseNetwork baseNetwork,
        int app
        )
    {

        if (baseNetwork == null)
        {
            return null;
        }

        // Application addresses are one byte, so anything outside 0..255 gets no application.
        if (app < 0 || app > 255)
        {
            return null;
        }

        MethodInfo mi = findApplicationByAddress( app );
        if (mi != null)
        {
            return instantiateApplication( mi, baseNetwork, app );
        }
        else
        {
            return null;
        }
    }

    /**
     * Make sure the application spec has been loaded from the catalog,
     * JAR and user spec file.
     */
    private static synchronized void ensureCatalogLoaded()
    {
        if (applications == null)
        {
            applications = new Vector();
            loadCatalog();
        }
    }

    /**
     * Ensure the specified class can be loaded
     */
    private static boolean loadApplicationClass( MethodInfo mi )
    {
        if (mi == null)
        {
            return false;
        }
        // Uses the class cached from an earlier call, so each class is resolved once.
        if (mi.targetClass != null)
        {
            return true;
        }
        try
        {
            // description holds the fully qualified class name.
            mi.targetClass = Class.forName( mi.description );
            return true;
        }
        catch (ClassNotFoundException cnfEx)
        {
            SysEvent.log(
                1,
                950,
                null,
                "Bad class in application specification: Name: " + mi.className +
                " Class:" + mi.description + " not found (" + cnfEx.getMessage() + ")"
                );
            return false;
        }
    }

    /**
     * Create an instance of the specified class at the specified
     * application address. If this fails, then report and return null
     */
    private static CBusApplication instantiateApplication
    (
        MethodInfo mi, CBusBaseNetwork baseNetwork, int app
    )
    {
        if (loadApplicationClass( mi ) == false)
        {
            return null;
        }

        // Determine the constructor to use; create if needed

        if (mi.constructor == null)
        {
            try
            {
                // Every application class must declare a constructor taking (network, int address,
                // name, description string).
                mi.constructor = mi.targetClass.getDeclaredConstructor(
                    new Class[]
                    {
                        CBusBaseNetwork.class, Integer.TYPE, String.class, String.class
                    }
                    );
            }
            catch (Exception ee)
            {
                SysEvent.log(
                    1,
                    951,
                    null,
                    "Error in constructor for application " +
                    "name: " + mi.className + " Class:" + mi.description +
                    " (" + ee + ")"
                    );
                return null;
            }
        }
        if (mi.constructor == null)
        {
            return null;
        }

        // Attempt to create it, and report error if fails

        try
        {
            // The name and usage text from the spec are passed to the new instance. The address is
            // boxed because the constructor is called reflectively.
            return (CBusApplication) mi.constructor.newInstance(
                new Object[]
                {
                    baseNetwork, new Integer( app ), mi.className, mi.usage
                }
                );
        }
        catch (InvocationTargetException targExpt)
        {
            // Logs the cause thrown inside the constructor rather than the reflective wrapper.
            Throwable t = targExpt.getTargetException();
            SysEvent.log(
                1,
                954,
                baseNetwork.signature,
                "Unable to start application class " +
                mi.description + " [Target Exception: " + t + "]"
                );
        }
        catch (Exception ee)
        {
            SysEvent.log(
                1,
                954,
                baseNetwork.signature,
                "Unable to start application class " +
                mi.description + " [Exception: " + ee + "]"

                );
        }
        return null;
    }

    /**
     * Find an application by its name
     */
    private static MethodInfo findApplicationByName( String applicationName )
    {
        if (applicationName == null)
        {
            return null;
        }
        ensureCatalogLoaded();
        Enumeration appEnum = applications.elements();
        while (appEnum.hasMoreElements())
        {
            MethodInfo cc = (MethodInfo) appEnum.nextElement();
            // Names are matched without regard to case, and the first match in list order is
            // returned.
            if (applicationName.equalsIgnoreCase( cc.className ) == true)
            {
                return cc;
            }
        }
        return null;
    }

    /**
     * Find a class for a specified application address.
     *
     * @param app The application address for which to find the
     *            application class
     */
    public static MethodInfo findApplicationByAddress( int app )
    {
        if (app < 0 || app > 255)
        {
            return null; // Not an application
        }

        ensureCatalogLoaded();

        if (applications == null)
        { // The catalog could not be loaded
            return null;
        }

        Enumeration appEnum = applications.elements();
        while (appEnum.hasMoreElements())
        {
            MethodInfo mi = (MethodInfo) appEnum.nextElement();

            // Both range ends are inclusive. The first covering entry wins, so a catch-all range
            // such as 0x00..0xfe must stay after the specific entries.
            if (app >= mi.minArgs && app <= mi.maxArgs)
            {
                return mi;
            }
        }
        return null;
    }

    /**
     * Fill the catalog with the built-in application definitions
     * if it has not been loaded.
     */
    private static void registerDefaultApplications()
    {
        // Does nothing once any catalog has been loaded.
        if (applications == null)
        {
            applications = new Vector();

            // Arguments are name, description, category (not stored), start and end address, and
            // class.
            applications.add( createDescriptor( "Network", "C-Bus Network Management and Control", 0xff, 0xff, 0xff, "com.brinono.cgate.cbus.app.netmanagement.CBusNetManagementApplication" ) );
            applications.add( createDescriptor( "temperature", "Temperature Broadcast", 0x19, 0x19, 0x19, "com.brinono.cgate.cbus.app.temperature.CBusTemperatureBroadcastApplication" ) );
            applications.add( createDescriptor( "rcs", "Room Control System (Examplecorp 5 Star)", 0x26, 0x26, 0x26, "com.brinono.cgate.cbus.app.lighting.CBusLightingApplication" ) );
            // Covers 0x30..0x5f. The category 0x38 is not stored.
            applications.add( createDescriptor( "lighting", "C-Bus Lighting Application", 0x38, 0x30, 0x5f, "com.brinono.cgate.cbus.app.lighting.CBusLightingApplication" ) );
            applications.add( createDescriptor( "hvac1", "HVAC Actuator 1 Application", 0x73, 0x73, 0x73, "com.brinono.cgate.cbus.app.lighting.CBusLightingApplication" ) );
            applications.add( createDescriptor( "hvac2", "HVAC Actuator 2 Application", 0x74, 0x74, 0x74, "com.brinono.cgate.cbus.app.lighting.CBusLightingApplication" ) );
            applications.add( createDescriptor( "heating", "C-Bus Heating Application (Examplecorp 5 Star)", 0x88, 0x88, 0x88, "com.brinono.cgate.cbus.app.lighting.CBusLightingApplication" ) );
            applications.add( createDescriptor( "aircon", "Heating, Ventilation, Air Conditioning Application", 0xac, 0xac, 0xac, "com.brinono.cgate.cbus.app.aircon.CBusAirConditioningApplication" ) );
            applications.add( createDescriptor( "shortmessage", "Short Information Message Application", 0xad, 0xad, 0xad, "com.brinono.cgate.cbus.app.shortmessage.CBusShortMessageApplication" ) );
            applications.add( createDescriptor( "mediatransport", "Media Transport Control", 0xc0, 0xc0, 0xC0, "com.brinono.cgate.cbus.app.mediatransport.CBusMediaTransportApplication" ) );
            applications.add( createDescriptor( "trigger", "Trigger Control", 0xca, 0xca, 0xca, "com.brinono.cgate.cbus.app.triggercontrol.CBusTriggerControlApplication" ) );
            applications.add( createDescriptor( "enable", "Enable Control", 0xcb, 0xcb, 0xcb, "com.brinono.cgate.cbus.app.enablecontrol.CBusEnableControlApplication" ) );
            applications.add( createDescriptor( "audio", "Multi Room Audio Application", 0xcd, 0xcd, 0xcd, "com.brinono.cgate.cbus.app.audio.CBusAudioApplication" ) );
            applications.add( createDescriptor( "ereport", "Error Reporting Application", 0xce, 0xce, 0xce, "com.brinono.cgate.cbus.app.ereport.CBusErrorReportingApplication" ) );
            applications.add( createDescriptor( "security", "Security", 0xd0, 0xd0, 0xd0, "com.brinono.cgate.cbus.app.security.CBusSecurityApplication" ) );
            applications.add( createDescriptor( "accesscontrol", "Access Control", 0xd5, 0xd5, 0xd5, "com.brinono.cgate.cbus.app.accesscontrol.CBusAccessControlApplication" ) );
            applications.add( createDescriptor( "clock", "Clock and Timekeeping", 0xdf, 0xdf, 0xdf, "com.brinono.cgate.cbus.app.clock.CBusClockApplication" ) );
            applications.add( createDescriptor( "telephony", "Telephony", 0xe0, 0xe0, 0xe0, "com.brinono.cgate.cbus.app.telephony.CBusTelephonyApplication" ) );
            applications.add( createDescriptor( "measurement", "Measurement", 0xe4, 0xe4, 0xe4, "com.brinono.cgate.cbus.app.measurement.CBusMeasurementApplication" ) );
            applications.add( createDescriptor( "identify", "Unit Identification Application", 0xfb, 0xfb, 0xfb, "com.brinono.cgate.cbus.app.identify.CBusIdentifyApplication" ) );
            // Catch-all for addresses 0x00..0xfe that no earlier entry claimed. It must stay last.
            applications.add( createDescriptor( "application", "Default Lighting Application", 0x00, 0x00, 0xfe, "com.brinono.cgate.cbus.app.lighting.CBusLightingApplication" ) );
        }
    }

    /*
     * Qualify a bare class name with the application package.
     */
    private static String qualifyClassName( String className )
    {
        // A name that already has a dot is taken as fully qualified.
        if (className.indexOf( '.' ) >= 0)
        {
            return className;
        }
        return applicationPackage + "." + className;
    }

    /**
     * category is accepted but not stored.
     */
    private static MethodInfo createDescriptor(
        String className, String usage, int category, int minAddr, int maxAddr,
        String classDesc
        )
    {
        MethodInfo mi = new MethodInfo();
        mi.className = className;
        mi.usage = usage;
        mi.minArgs = minAddr;
        mi.maxArgs = maxAddr;
        mi.description = classDesc;
        return mi;
    }
}
