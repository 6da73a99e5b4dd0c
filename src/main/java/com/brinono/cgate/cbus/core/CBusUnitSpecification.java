package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import unnamed.ConfigUtil;
import unnamed.UnitCatalog;

/**
 * Static access to the unit catalog: loads it once from
 * {@code <unitcatalog.directory>/<unitcatalog.filename>} and builds unit objects from its revisions.
 */
public final class CBusUnitSpecification {

    /**
     * reloadCatalog sets both fields together, and only after a load succeeds, so a failed reload
     * keeps the previous catalog and details.
     */
    private static UnitCatalog catalog = null;
    private static Vector<UnitDetails> details = null;

    private CBusUnitSpecification() {
    }

    /** Returns the loaded catalog, loading it on first use. */
    public static synchronized UnitCatalog getInstance() throws CBusUnitSpecException {
        // getInstance and reloadCatalog lock on the same class, so concurrent first callers read
        // the file only once.
        if (catalog == null) {
            reloadCatalog();
        }
        return catalog;
    }

    /** Returns the loaded catalog, loading it on first use. */
    public static UnitCatalog getCatalog() throws CBusUnitSpecException {
        return getInstance();
    }

    /** Returns the catalog, or null when it cannot be loaded. */
    public static UnitCatalog getUnitCatalog() {
        try {
            return getInstance();
        } catch (CBusUnitSpecException e) {
            // This variant is for callers that cannot handle the checked exception: the failure is
            // logged and becomes null.
            SysEvent.log(2, 950, null, "Unit catalog not available: " + e.getMessage());
            return null;
        }
    }

    /** Reads the catalog file again and replaces the current catalog. */
    public static synchronized void reloadCatalog() throws CBusUnitSpecException {
        // A relative directory resolves against the working directory; the defaults give
        // unitspec/cbusunits.xml.
        String dir = ConfigUtil.getConfigValue("unitcatalog.directory", "unitspec");
        String name = ConfigUtil.getConfigValue("unitcatalog.filename", "cbusunits.xml");
        File file = new File(dir, name);
        UnitCatalog uc = new UnitCatalog();
        // The file is read as UTF-8 whatever the platform default charset is.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            uc.load(reader);
        } catch (Exception e) {
            // A CBusUnitSpecException passes through unchanged; any other failure is wrapped with
            // the file path.
            if (e instanceof CBusUnitSpecException) {
                throw (CBusUnitSpecException) e;
            }
            throw new CBusUnitSpecException("Unable to read unit catalog " + file.getPath() + ": " + e.getMessage());
        }
        catalog = uc;
        details = uc.getUnitDetails();
    }

    /**
     * This loads the catalog on first use and returns null when loading fails.
     */
    private static Vector<UnitDetails> getDetails() {
        if (details == null) {
            getUnitCatalog();
        }
        return details;
    }

    /** Returns the catalog revision for the type whose version range holds the version, or null. */
    private static UnitDetails findDetails(String unitType, String version) {
        Vector<UnitDetails> vec = getDetails();
        // A missing catalog or a null type finds nothing.
        if (vec == null || unitType == null) {
            return null;
        }
        // The first match in catalog order wins, so order decides between overlapping version
        // ranges. The type is matched ignoring case.
        for (UnitDetails ud : vec) {
            if (ud.a == null || !ud.a.equalsIgnoreCase(unitType)) {
                continue;
            }
            // With no version given, the first revision of the type is taken without any range
            // check.
            if (version == null || version.length() == 0) {
                return ud;
            }
            // Both bounds are inclusive and an empty bound is open. For a range of 1.2 to 2.0,
            // version 1.10 passes but 2.0a fails, because the extra piece makes it higher.
            if (ud.b != null && ud.b.length() > 0 && compareVersions(version, ud.b) < 0) {
                continue;
            }
            if (ud.c != null && ud.c.length() > 0 && compareVersions(version, ud.c) > 0) {
                continue;
            }
            return ud;
        }
        return null;
    }

    /**
     * Compares two version strings piece by piece (digits numerically, other text alphabetically).
     * @return negative, zero or positive as a is lower than, equal to or higher than b
     */
    public static int compareVersions(String a, String b) {
        if (a == null) a = "";
        if (b == null) b = "";
        // Input is split at runs of non-alphanumerics and at digit/letter changes, so "1.10b2"
        // becomes 1, 10, b, 2.
        String[] pa = a.trim().split("[^0-9A-Za-z]+|(?<=[0-9])(?=[A-Za-z])|(?<=[A-Za-z])(?=[0-9])");
        String[] pb = b.trim().split("[^0-9A-Za-z]+|(?<=[0-9])(?=[A-Za-z])|(?<=[A-Za-z])(?=[0-9])");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String x = i < pa.length ? pa[i] : "";
            String y = i < pb.length ? pb[i] : "";
            int c;
            // Digit pieces compare by value: 10 is above 9, and 007 equals 7. A piece too large
            // for a long throws NumberFormatException.
            if (x.matches("[0-9]+") && y.matches("[0-9]+")) {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else if (x.isEmpty() || y.isEmpty()) {
                c = x.isEmpty() ? (y.isEmpty() ? 0 : -1) : 1;
            } else {
                // Mixed pieces compare as text ignoring case, and digits sort below letters.
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Builds the unit object for a type and version through the catalog class's constructor
     * (network, address, type, version, inputs, outputs, groups).
     * @return the unit, or null when the catalog has no usable class for the type
     */
    public static CBusUnit createUnit(CBusBaseNetwork network, int address, String unitType, String version,
            String properties) {
        UnitDetails ud = findDetails(unitType, version);
        // Only revisions whose constructor was resolved can be built.
        if (ud == null || ud.j == null) {
            return null;
        }
        try {
            // The channel counts come from the catalog, not from the caller. The argument order
            // must match the seven-argument constructor.
            Object o = ud.j.newInstance(network, address, unitType, version, ud.e, ud.f, ud.g);
            // A class that is not a CBusUnit fails this cast, which is logged and returns null.
            CBusUnit unit = (CBusUnit) o;
            unit.setCatalogNumber(ud.k);
            return unit;
        } catch (InvocationTargetException e) {
            SysEvent.log(2, 951, null, "Error creating unit of type " + unitType + ": " + e.getTargetException());
        } catch (Exception e) {
            SysEvent.log(2, 951, null, "Error creating unit of type " + unitType + ": " + e);
        }
        return null;
    }

    /** Returns the unit spec file name for a type and version, or null. */
    public static String getSpecFileName(String unitType, String version) {
        UnitDetails ud = findDetails(unitType, version);
        // An empty spec name is reported as null, the same as no name.
        if (ud == null || ud.h == null || ud.h.length() == 0) {
            return null;
        }
        return ud.h;
    }

    /**
     * Returns the catalog numbers of the units matching a type and version.
     */
    public static Vector<String> findCatalogNumbers(String unitType, String version) {
        Vector<String> result = new Vector<String>();
        Vector<UnitDetails> vec = getDetails();
        if (vec == null) {
            return result;
        }
        for (UnitDetails ud : vec) {
            // Each catalog number is listed once, in catalog order, and revisions without one are
            // skipped. Unlike findDetails, this collects every matching revision.
            if (ud.k == null || result.contains(ud.k)) {
                continue;
            }
            if (ud == findDetailsIn(ud, unitType, version)) {
                result.add(ud.k);
            }
        }
        return result;
    }

    private static UnitDetails findDetailsIn(UnitDetails ud, String unitType, String version) {
        // findDetailsIn returns its argument on a match and null otherwise. A null type never
        // matches, which gives an empty list.
        if (ud.a == null || !ud.a.equalsIgnoreCase(unitType)) {
            return null;
        }
        if (version != null && version.length() > 0) {
            if (ud.b != null && ud.b.length() > 0 && compareVersions(version, ud.b) < 0) return null;
            if (ud.c != null && ud.c.length() > 0 && compareVersions(version, ud.c) > 0) return null;
        }
        return ud;
    }

    /**
     * Returns the number of 256-byte memory pages of a unit. The catalog carries no page count,
     * so this is 0, which keeps the default memory size.
     */
    public static int getMemoryPages(int address, String unitType, String version, String catalogNumber) {
        return 0;
    }
}
