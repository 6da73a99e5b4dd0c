package com.brinono.cgate.cbus.pp.patchinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A list of patches: the root element of the patch set's index (its version attribute is the
 * patch set's version) and of the patch listings written to clients.
 */
public class Patches implements Serializable {

    private String _version;
    private List<Patch> _patchList;

    public Patches() {
        super();
        // The list exists from construction, so addPatch works at once and getPatch on a new
        // instance returns an empty array.
        this._patchList = new ArrayList<Patch>();
    }

    public String getVersion() {
        return this._version;
    }

    public void setVersion(final String version) {
        this._version = version;
    }

    public void addPatch(final Patch vPatch) {
        this._patchList.add(vPatch);
    }

    public Enumeration<? extends Patch> enumeratePatch() {
        return Collections.enumeration(this._patchList);
    }

    public Patch[] getPatch() {
        // Each call returns a new array, so changing it does not change the list.
        return this._patchList.toArray(new Patch[0]);
    }

    public void setPatch(final Patch[] vPatchArray) {
        // This replaces the whole list rather than appending. A null array throws
        // NullPointerException after the list is already cleared.
        this._patchList.clear();
        for (Patch p : vPatchArray) {
            this._patchList.add(p);
        }
    }
}
