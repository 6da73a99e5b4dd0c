/*
 * Reads the C-Bus application catalog XML file and turns each entry into a MethodInfo descriptor.
 * loadApplications opens the file named by the configuration values application.catalog.directory
 * and application.catalog.filename, which default to unitspec and applications.xml. Castor then
 * unmarshals the file with validation and the tag XML naming, and buildDescriptors copies each
 * entry's name, description, address range and qualified class into a MethodInfo. Any failure in
 * opening, parsing or checking a field surfaces as a CBusApplicationsException, so callers get a
 * complete list or none.
 */
package unnamed;

import com.brinono.cgate.cbus.applications.Application;
import com.brinono.cgate.cbus.applications.Applications;
import com.brinono.cgate.cbus.core.CBusApplicationsException;
import com.brinono.cgate.tag.TagXmlNaming;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import org.castor.xml.XMLProperties;
import org.exolab.castor.xml.Unmarshaller;

/**
 * This class loads and validates the CBus Application catalog.
 *
 * It returns the resulting Application descriptions in the
 * form of a Vector of MethodInfo
 */
public final class ApplicationCatalog
{
    /**
     * Prefix that buildDescriptors joins to class names carrying no package of their own.
     */
    private String defaultPackage = "com.brinono.cgate.cbus.app";

    /**
     * Returns a Vector of Application descriptions
     */
    public final Vector<MethodInfo> loadApplications() throws CBusApplicationsException
    {
        // The reader is opened outside the try below, so an open failure keeps its own
        // bad-filename message instead of the read-failure one.
        Reader catalogReader = openCatalogReader();

        Applications applications = null;

        try
        {
            // An exception from unmarshalling, or from closing the reader, is caught again and
            // rewrapped with the read-failure prefix in front of its message.
            applications = unmarshalCatalog( catalogReader );
            catalogReader.close();
        }
        catch (Exception ee)
        {
            throw new CBusApplicationsException(
                "Unable to read application catalog file: " + ee.getMessage()
                );

        }

        // Covers an unmarshaller that returns null without throwing.
        if (applications == null)
        {
            throw new CBusApplicationsException(
                "Application catalog unreable"
                );
        }

        return buildDescriptors( applications );

    }

    /**
     * Open the application catalog file as a Reader
     */
    public static Reader openCatalogReader() throws CBusApplicationsException
    {

        // A relative directory resolves against the process working directory.
        String catalogFilename = ConfigUtil.getConfigValue( "application.catalog.filename", "applications.xml" );

        try
        {
            File specFile = new File(
                ConfigUtil.getConfigValue( "application.catalog.directory", "unitspec" ),
                catalogFilename
                );
            FileInputStream vSet = new FileInputStream( specFile );
            // No charset is given, so the platform default encoding decodes the file.
            return new InputStreamReader( vSet );
        }
        catch (Exception ee)
        {
            throw new CBusApplicationsException(
                "bad application catalog filename: " +
                ee.getMessage()
                );
        }
    }

    /**
     * Use the Castor XML unmarshaller to bring the Java objects
     * into memory.
     */
    private static Applications unmarshalCatalog( Reader applicationReader )
    throws CBusApplicationsException
    {
        try
        {
            // A new Unmarshaller is built on each call for the Applications root type, so no
            // Castor state carries over between loads.
            Unmarshaller mUnmarshaller = new Unmarshaller( Applications.class );
            // The catalogue uses the tag database's element names ("Application", "AddressRangeStart").
            mUnmarshaller.setProperty( XMLProperties.XML_NAMING, TagXmlNaming.class.getName() );
            // Whitespace in element text is kept, and with validation on, a document that fails
            // Castor's checks throws here.
            mUnmarshaller.setWhitespacePreserve( true );
            mUnmarshaller.setValidation( true );
            return (Applications) mUnmarshaller.unmarshal( applicationReader );
        }
        catch (Exception throwable)
        {
            throw new CBusApplicationsException( throwable.getMessage() );
        }
    }

    /**
     * Check for problems, fill in blanks if possible and make a list of
     * Application Descriptions
     */
    private Vector<MethodInfo> buildDescriptors( Applications applications )
    throws CBusApplicationsException
    {

        // Entries keep catalog order, and O.findApplicationByAddress returns the first entry whose
        // range contains the address.
        Vector<MethodInfo> v = new Vector();
        Enumeration e = applications.enumerateApplication();

        while (e.hasMoreElements())
        {
            Application ac = (Application) e.nextElement();
            MethodInfo mi = new MethodInfo();

            String s = null;

            mi.className = ac.getName();
            mi.usage = ac.getDescription();

            // With values parsed as 48 and 95, the entry covers addresses 48 through 95 inclusive
            // for that search.
            mi.minArgs = parseAddress( ac.getAddressRangeStart(), "AddressRangeStart", mi.className );
            mi.maxArgs = parseAddress( ac.getAddressRangeEnd(), "AddressRangeEnd", mi.className );
            // DefaultAddress must be present and parse, or the whole load fails.
            parseAddress( ac.getDefaultAddress(), "DefaultAddress", mi.className );

            mi.description = ac.getCGateClass();

            s = ac.getCGateClass();
            if (s == null)
            {
                throw new CBusApplicationsException(
                    "Missing class to load in application " + mi.className
                    );
            }
            int nextDotPos = s.indexOf( '.' );

            // Prefix rules, e.g. "a.B" is kept, ".B" becomes "com.brinono.cgate.cbus.app.B", and
            // "B" becomes "com.brinono.cgate.cbus.app.B".
            if (nextDotPos > 0)
            {
                mi.description = s;
            }
            else if (nextDotPos == 0)
            {
                // The leading dot already supplies the separator, so no second dot is added.
                mi.description = defaultPackage + s;
            }
            else
            {
                mi.description = defaultPackage + "." + s;
            }
            v.add( mi );
        }
        return v;

    }

    /**
     * Rejects null, converts the value with IntParser and turns a NumberFormatException into a
     * catalog exception. For example, a missing AddressRangeEnd in entry lighting reports "Missing
     * value for AddressRangeEnd in application catalog entry lighting".
     */
    private static int parseAddress(
        String value,
        String elementName,
        String applicationName
        )
    throws CBusApplicationsException
    {
        if (value == null)
        {
            throw new CBusApplicationsException(
                "Missing value for " + elementName + " in application catalog entry " + applicationName
                );
        }
        try
        {
            return IntParser.parseNumber( value, 10, -1 );
        }
        catch (NumberFormatException nfEx)
        {
            throw new CBusApplicationsException(
                "Bad value for " + elementName + " in application catalog entry " + applicationName
                );
        }
    }

}
