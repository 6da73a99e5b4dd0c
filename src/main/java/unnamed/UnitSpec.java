package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import org.exolab.castor.xml.Unmarshaller;

/**
 * A unit specification: the parameter list read from one spec file (found through the
 * "pp.spec-base-directory" setting). Parameters are looked up by name, or listed all or by the
 * spec files they came from.
 */
public class UnitSpec {

    private final String fileName;
    private final ArrayList<Param> params = new ArrayList<Param>();

    public UnitSpec(String fileName) {
        this.fileName = fileName;
    }

    /** Reads the spec file; any read or parse failure is a PPException. */
    public final void load() throws PPException {
        Reader reader = UnitSpecLoader.openSpecReader(fileName);
        Parameters loaded;
        try {
            loaded = (Parameters) new Unmarshaller(Parameters.class).unmarshal(reader);
        } catch (Exception ex) {
            // Only the cause's message is kept in the PPException.
            throw new PPException("Unit specification " + fileName + " could not be read: " + ex.getMessage());
        } finally {
            // Closed on success and failure alike; a failure to close is ignored.
            try {
                reader.close();
            } catch (IOException ex) {
            }
        }
        // Cleared only after a good parse, so a failed reload keeps the previous parameters.
        params.clear();
        for (Param p : loaded) {
            // Unset sources are tagged with this file so getParams(files) can pick them by its
            // name.
            if (p.getSourceSpec() == null) {
                p.setSourceSpec(fileName);
            }
            params.add(p);
        }
    }

    public final String getFileName() {
        return fileName;
    }

    public final Iterator<Param> getParams() {
        return params.iterator();
    }

    public final Iterator<Param> getAllParams() {
        return params.iterator();
    }

    /**
     * The parameters that came from the named spec files; a null or empty list gives them all.
     */
    public final Iterator<Param> getParams(ArrayList<String> files) {
        if (files == null || files.isEmpty()) {
            return params.iterator();
        }
        ArrayList<Param> chosen = new ArrayList<Param>();
        for (Param p : params) {
            // Matched exactly, case sensitive, against the stored file name.
            if (files.contains(p.getSourceSpec())) {
                chosen.add(p);
            }
        }
        return chosen.iterator();
    }

    /** The parameter of that name, ignoring any array index suffix such as "[3]"; null if none. */
    public final Param getParam(String name) {
        if (name == null) {
            return null;
        }
        // Only the part before the first "[" counts, case ignored: "Level[3]" finds "level".
        int bracket = name.indexOf('[');
        String base = bracket >= 0 ? name.substring(0, bracket) : name;
        for (Param p : params) {
            // The first match wins when two files define the same name.
            if (base.equalsIgnoreCase(p.getName())) {
                return p;
            }
        }
        return null;
    }
}
