/*
 * The contract for moving a named project's networks into and out of a CGL Root tree.
 */
package unnamed;

import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cgl.CglImportConfiguration;
import com.brinono.cgate.cgl.model.Root;

public interface CglImporter {
    ImportResult importRoot(String p0, Root p1, CglImportConfiguration p2);

    Root exportRoot(String p0, AddressFilter p1) throws CglException;
}
