/*
 * Carries the Root being imported and the lines appended while importing it. getLog returns the
 * live list, which the public log field also exposes.
 */
package unnamed;

import com.brinono.cgate.cgl.model.Root;

import java.util.ArrayList;
import java.util.List;

public final class ImportResult {
    private Root root;
    public List<String> log;

    public ImportResult(final Root cglRoot) {
        this.log = new ArrayList<String>();
        this.root = cglRoot;
    }

    private Root getRoot() {
        return this.root;
    }

    public final List<String> getLog() {
        return this.log;
    }

    public final void appendLog(final String message) {
        this.log.add(message);
    }
}
