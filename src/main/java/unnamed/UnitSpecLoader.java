/*
 * Locates and opens unit specification files. loadForUnit maps a unit type and version to a file
 * name, while loadSpecification takes the name directly; both build a UnitSpec and call load
 * before returning it. openSpecReader resolves names against the configured base directory.
 * Instances also keep two lists of ClockSchedule objects, clocks and pending, which mergeFrom
 * combines.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cbus.pp.PPException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.ArrayList;

public class UnitSpecLoader
{
    private ArrayList<ClockSchedule> clocks;
    private ArrayList<ClockSchedule> pending;
    private boolean loaded;
    private NetworkDiscoverer owner;
    
    private UnitSpecLoader(final NetworkDiscoverer owner) {
        this.clocks = new ArrayList<ClockSchedule>();
        this.pending = new ArrayList<ClockSchedule>();
    }
    
    /**
     * Returns null when no clock is held.
     */
    private ClockSchedule getFirstClock() {
        if (this.clocks.size() > 0) {
            return this.clocks.get(0);
        }
        return null;
    }
    
    /**
     * Returns the live list, so changes made by the caller affect this loader.
     */
    private ArrayList<ClockSchedule> getClocks() {
        return this.clocks;
    }
    
    private void mergeFrom(final UnitSpecLoader specLoader) {
        // Entries are appended without removing duplicates, so merging the same loader twice lists
        // its clocks twice.
        this.clocks.addAll(specLoader.clocks);
        this.pending.addAll(specLoader.pending);
    }
    
    private void addClock(final ClockSchedule clockSchedule) {
        this.clocks.add(clockSchedule);
    }
    
    private ArrayList<ClockSchedule> getPending() {
        return this.pending;
    }
    
    private void addPending(final ClockSchedule clockSchedule) {
        this.pending.add(clockSchedule);
    }

    UnitSpecLoader() {
    }
    
    public static UnitSpec loadForUnit(final String unitType, final String version) throws PPException {
        final String specFile;
        // A null file name means the type and version pair has no specification; the message names
        // both.
        if ((specFile = CBusUnitSpecification.getSpecFileName(unitType, version)) == null) {
            throw new PPException(new StringBuilder("No unit specification available for unit type ").append(unitType)
                    .append(", version ").append(version).toString());
        }
        final UnitSpec spec;
        (spec = new UnitSpec(specFile)).load();
        return spec;
    }
    
    public static UnitSpec loadSpecification(final String s) throws PPException {
        final UnitSpec spec;
        (spec = new UnitSpec(s)).load();
        return spec;
    }
    
    /**
     * Opens a unit specification file relative to the configured base directory.
     */
    static InputStreamReader openSpecReader(final String specFilePath) throws PPException {
        if (specFilePath == null) {
            throw new PPException("Bad specification filename");
        }
        final URL baseUrl;
        try {
            // When the base directory exists, File.toURI ends it with a slash, so the spec name
            // resolves inside it; the default unitspec/ is relative to the working directory.
            baseUrl = new File(ConfigUtil.getConfigValue("pp.spec-base-directory", "unitspec/")).toURI().toURL();
        }
        catch (MalformedURLException ex) {
            throw new PPException("Unknown/bad base directory for unit specification.");
        }
        final URL specUrl;
        try {
            // Resolved against the base, so an absolute URL given as specFilePath replaces the
            // base entirely.
            specUrl = new URL(baseUrl, specFilePath);
        }
        catch (MalformedURLException ex) {
            throw new PPException(new StringBuilder("Can't parse unit spec filename: ").append(specFilePath).toString());
        }
        try {
            final URLConnection connection = specUrl.openConnection();
            // The reader uses the platform default charset, and the caller must close it.
            return new InputStreamReader(connection.getInputStream());
        }
        catch (UnknownServiceException ex) {
            throw new PPException(new StringBuilder("Unable to read spec file: ").append(ex.getMessage()).toString());
        }
        catch (IOException ex) {
            throw new PPException(new StringBuilder("I/O error reading spec file ").append(ex.getMessage()).toString());
        }
    }
}
