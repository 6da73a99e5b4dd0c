package com.brinono.cgate.cbus.pp.patchinfo;

import java.io.Serializable;

/**
 * One patch of the patch set, an element of the patch set's index: the unit type and firmware
 * version it is for (and, when it is only for one, the catalog number), its patch version (hex),
 * the name of its data file in the patch set, a description, and whether it is a special patch.
 */
public class Patch implements Serializable {

    /**
     * Every string field is null until its setter runs. The setters store the text as given,
     * without trimming or checks.
     */
    private String _unitType;
    private String _unitVersion;
    private String _catalogNumber;
    /**
     * The patch version is kept as text. Comparing or ordering versions is left to callers.
     */
    private String _patchVersion;
    private String _patchFileName;
    private String _patchDescription;
    /**
     * This defaults to false, so a patch whose special flag was never set counts as not special.
     */
    private boolean _patchSpecial;

    /**
     * The no-argument constructor leaves every field unset, as a serializable bean.
     */
    public Patch() {
        super();
    }

    public String getUnitType() {
        return this._unitType;
    }

    public void setUnitType(final String unitType) {
        this._unitType = unitType;
    }

    public String getUnitVersion() {
        return this._unitVersion;
    }

    public void setUnitVersion(final String unitVersion) {
        this._unitVersion = unitVersion;
    }

    public String getCatalogNumber() {
        return this._catalogNumber;
    }

    public void setCatalogNumber(final String catalogNumber) {
        this._catalogNumber = catalogNumber;
    }

    public String getPatchVersion() {
        return this._patchVersion;
    }

    public void setPatchVersion(final String patchVersion) {
        this._patchVersion = patchVersion;
    }

    public String getPatchFileName() {
        return this._patchFileName;
    }

    public void setPatchFileName(final String patchFileName) {
        this._patchFileName = patchFileName;
    }

    public String getPatchDescription() {
        return this._patchDescription;
    }

    public void setPatchDescription(final String patchDescription) {
        this._patchDescription = patchDescription;
    }

    /**
     * The getter is named get rather than is. Renaming it would change the bean property name.
     */
    public boolean getPatchSpecial() {
        return this._patchSpecial;
    }

    public void setPatchSpecial(final boolean patchSpecial) {
        this._patchSpecial = patchSpecial;
    }
}
