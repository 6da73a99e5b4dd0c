/*
 * Loads unit specification files into UnitSpec objects, either by unit type and variant or by a
 * given file name. It also opens spec files relative to a configured base directory. Failures are
 * reported as PPException.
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

final class UnitSpecLoader3 {
    static UnitSpec loadUnitSpec(String unitType, String variant) throws PPException {
        String specFileName;

        // The spec file name comes from CBusUnitSpecification; a null name means no spec exists
        // for this type and variant.
        specFileName = CBusUnitSpecification.getSpecFileName(unitType, variant);
        if (specFileName == null)
            throw new PPException("No unit specification available for unit type " + unitType + ", version " + variant);
        UnitSpec usl = new UnitSpec(specFileName);
        // The spec is loaded before it is returned, so callers get either a loaded spec or an
        // exception.
        usl.load();
        return usl;
    }

    static UnitSpec loadSpecFile(String specFileName) throws PPException {
        UnitSpec usl = new UnitSpec(specFileName);
        usl.load();
        return usl;
    }

    private static InputStreamReader openSpecReader(String filename) throws PPException {
        URL baseUrl;
        URL url;

        if (filename==null)
            throw new PPException("Bad specification filename");
        try {
            // The base directory comes from the 'pp.spec-base-directory' setting, with 'unitspec/'
            // as the default, and is turned into a file URL.
            baseUrl = new File(
                    ConfigUtil.getConfigValue(
                            "pp.spec-base-directory", "unitspec/")).toURI().toURL();
        } catch(MalformedURLException mex) {
            throw new PPException("Unknown/bad base directory for unit specification.");
        }
        try {
            // Relative names are resolved against the base URL by standard URL rules, and a parse
            // failure is reported together with the given name.
            url = new URL(baseUrl, filename);
        } catch(MalformedURLException mex) {
            throw new PPException("Can't parse unit spec filename: " + filename);
        }

        try {
            // The returned reader uses the platform default charset, and the caller must close it.
            URLConnection uconn = url.openConnection();
            return new InputStreamReader(uconn.getInputStream());
        } catch(UnknownServiceException usex) {
            throw new PPException("Unable to read spec file: " + usex.getMessage());
        } catch(IOException ioex) {
            throw new PPException("I/O error reading spec file " + ioex.getMessage());
        }
    }
}
