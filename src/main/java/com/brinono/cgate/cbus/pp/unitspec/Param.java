/*
 * Each setter stores the given string unchanged and each getter returns it, with no parsing, range
 * check or check that one field agrees with another. Every field starts null until its setter is
 * called, so callers must handle null as well as text they still need to convert. Parameters keeps
 * these objects in the order they are added, and nothing here stops address, bit and array values
 * from contradicting each other.
 */
package com.brinono.cgate.cbus.pp.unitspec;

import java.io.Serializable;

/**
 * One parameter of a unit specification: where it lives in the unit's memory (address, bit
 * position and size, array layout, byte order), its limits and default, its protection and the
 * method used to program it. All values are kept as the text the specification gives.
 */
public class Param implements Serializable {

    /**
     * No uniqueness is enforced here; two Param objects may carry the same name.
     */
    private String _name;
    private String _type;
    private String _address;
    private String _bitAddress;
    private String _bitSize;
    /**
     * Array size, skip and map are separate strings; nothing checks that they are set together or
     * that they fit the bit size.
     */
    private String _arraySize;
    private String _arraySkip;
    private String _arrayMap;
    private String _endian;
    /**
     * Kept as text, so comparing it with the maximum is the caller's job; no check that minimum is
     * at most maximum is made here.
     */
    private String _minValue;
    private String _maxValue;
    private String _defaultValue;
    private String _description;
    private String _protection;
    private String _programMethod;
    private String _sourceSpec;
    /**
     * Nothing links this to the default value: getCurrentValue returns null until set, never the
     * default.
     */
    private String _currentValue;

    /**
     * Leaves every field null so the object can be filled in one setter at a time.
     */
    public Param() {
        super();
    }

    public String getName() {
        return this._name;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public String getType() {
        return this._type;
    }

    public void setType(final String type) {
        this._type = type;
    }

    public String getAddress() {
        return this._address;
    }

    public void setAddress(final String address) {
        this._address = address;
    }

    public String getBitAddress() {
        return this._bitAddress;
    }

    public void setBitAddress(final String bitAddress) {
        this._bitAddress = bitAddress;
    }

    public String getBitSize() {
        return this._bitSize;
    }

    public void setBitSize(final String bitSize) {
        this._bitSize = bitSize;
    }

    public String getArraySize() {
        return this._arraySize;
    }

    public void setArraySize(final String arraySize) {
        this._arraySize = arraySize;
    }

    public String getArraySkip() {
        return this._arraySkip;
    }

    public void setArraySkip(final String arraySkip) {
        this._arraySkip = arraySkip;
    }

    public String getArrayMap() {
        return this._arrayMap;
    }

    public void setArrayMap(final String arrayMap) {
        this._arrayMap = arrayMap;
    }

    public String getEndian() {
        return this._endian;
    }

    public void setEndian(final String endian) {
        this._endian = endian;
    }

    public String getMinValue() {
        return this._minValue;
    }

    public void setMinValue(final String minValue) {
        this._minValue = minValue;
    }

    public String getMaxValue() {
        return this._maxValue;
    }

    public void setMaxValue(final String maxValue) {
        this._maxValue = maxValue;
    }

    public String getDefaultValue() {
        return this._defaultValue;
    }

    public void setDefaultValue(final String defaultValue) {
        this._defaultValue = defaultValue;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public String getProtection() {
        return this._protection;
    }

    public void setProtection(final String protection) {
        this._protection = protection;
    }

    public String getProgramMethod() {
        return this._programMethod;
    }

    public void setProgramMethod(final String programMethod) {
        this._programMethod = programMethod;
    }

    public String getSourceSpec() {
        return this._sourceSpec;
    }

    public void setSourceSpec(final String sourceSpec) {
        this._sourceSpec = sourceSpec;
    }

    public String getCurrentValue() {
        return this._currentValue;
    }

    /**
     * Overwrites any earlier value, including with null; no earlier value is kept.
     */
    public void setCurrentValue(final String currentValue) {
        this._currentValue = currentValue;
    }

}
