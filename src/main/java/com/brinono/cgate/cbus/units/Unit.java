package com.brinono.cgate.cbus.units;

import java.io.Serializable;

import unnamed.DeepCopyableTagNode;

/**
 * Class Unit: one entry of the unit catalogue. A unit either groups child units (SubUnits) or
 * describes a product: catalogue numbers, titles and links, input/output/group counts, bus load
 * (current drawn and supplied, impedance), feature flags and its FirmwareRevisions.
 */
public class Unit extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _catalogNumber;

    /**
     * Held as one string. Nothing here splits or checks the alternative numbers.
     */
    private java.lang.String _alternativeCatalogNumbers;

    private java.lang.String _unitTitle;

    private java.lang.String _description;

    /**
     * The URLs are stored as plain strings, not parsed or checked.
     */
    private java.lang.String _marketingURL;

    private java.lang.String _supportURL;

    /**
     * The counts, currents and impedance are primitives with no has-flags. Unset reads as 0 and
     * cannot be told apart from an explicit 0.
     */
    private int _inputCount;

    private int _outputCount;

    private int _groupCount;

    /**
     * No unit or range is enforced here. The setters accept any int, negative ones included.
     */
    private int _currentDrawn;

    private int _currentSupplied;

    private int _impedance;

    /**
     * The feature flags default to false and have no has-flags. Unset and false look the same.
     */
    private boolean _hasBurden;

    private boolean _hasClock;

    private boolean _hasJumpers;

    private boolean _isAddressable;

    /**
     * Stays null until set, so callers must check for null before reading revisions.
     */
    private FirmwareRevisions _firmwareRevisions;

    /**
     * Stays null for a unit that has no children.
     */
    private SubUnits _subUnits;


      //----------------/
     //- Constructors -/
    //----------------/

    public Unit() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alternativeCatalogNumbers'.
     * 
     * @return the value of field 'AlternativeCatalogNumbers'.
     */
    public java.lang.String getAlternativeCatalogNumbers(
    ) {
        return this._alternativeCatalogNumbers;
    }

    /**
     * Returns the value of field 'catalogNumber'.
     * 
     * @return the value of field 'CatalogNumber'.
     */
    public java.lang.String getCatalogNumber(
    ) {
        return this._catalogNumber;
    }

    /**
     * Returns the value of field 'currentDrawn'.
     * 
     * @return the value of field 'CurrentDrawn'.
     */
    public int getCurrentDrawn(
    ) {
        return this._currentDrawn;
    }

    /**
     * Returns the value of field 'currentSupplied'.
     * 
     * @return the value of field 'CurrentSupplied'.
     */
    public int getCurrentSupplied(
    ) {
        return this._currentSupplied;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'firmwareRevisions'.
     * 
     * @return the value of field 'FirmwareRevisions'.
     */
    public FirmwareRevisions getFirmwareRevisions(
    ) {
        // Returns the held object, not a copy. Changes made through it show up in this Unit.
        return this._firmwareRevisions;
    }

    /**
     * Returns the value of field 'groupCount'.
     * 
     * @return the value of field 'GroupCount'.
     */
    public int getGroupCount(
    ) {
        return this._groupCount;
    }

    /**
     * Returns the value of field 'hasBurden'.
     * 
     * @return the value of field 'HasBurden'.
     */
    public boolean getHasBurden(
    ) {
        return this._hasBurden;
    }

    /**
     * Returns the value of field 'hasClock'.
     * 
     * @return the value of field 'HasClock'.
     */
    public boolean getHasClock(
    ) {
        return this._hasClock;
    }

    /**
     * Returns the value of field 'hasJumpers'.
     * 
     * @return the value of field 'HasJumpers'.
     */
    public boolean getHasJumpers(
    ) {
        return this._hasJumpers;
    }

    /**
     * Returns the value of field 'impedance'.
     * 
     * @return the value of field 'Impedance'.
     */
    public int getImpedance(
    ) {
        return this._impedance;
    }

    /**
     * Returns the value of field 'inputCount'.
     * 
     * @return the value of field 'InputCount'.
     */
    public int getInputCount(
    ) {
        return this._inputCount;
    }

    /**
     * Returns the value of field 'isAddressable'.
     * 
     * @return the value of field 'IsAddressable'.
     */
    public boolean getIsAddressable(
    ) {
        return this._isAddressable;
    }

    /**
     * Returns the value of field 'marketingURL'.
     * 
     * @return the value of field 'MarketingURL'.
     */
    public java.lang.String getMarketingURL(
    ) {
        return this._marketingURL;
    }

    /**
     * Returns the value of field 'outputCount'.
     * 
     * @return the value of field 'OutputCount'.
     */
    public int getOutputCount(
    ) {
        return this._outputCount;
    }

    /**
     * Returns the value of field 'subUnits'.
     * 
     * @return the value of field 'SubUnits'.
     */
    public SubUnits getSubUnits(
    ) {
        // Returns the held object or null. Adding units through it changes this Unit's children.
        return this._subUnits;
    }

    /**
     * Returns the value of field 'supportURL'.
     * 
     * @return the value of field 'SupportURL'.
     */
    public java.lang.String getSupportURL(
    ) {
        return this._supportURL;
    }

    /**
     * Returns the value of field 'unitTitle'.
     * 
     * @return the value of field 'UnitTitle'.
     */
    public java.lang.String getUnitTitle(
    ) {
        return this._unitTitle;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false and its message is lost.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declares ValidationException as well, so an object that breaks the descriptor rules can
        // fail here.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'alternativeCatalogNumbers'.
     * 
     * @param alternativeCatalogNumbers the value of field 'alternativeCatalogNumbers'.
     */
    public void setAlternativeCatalogNumbers(
            final java.lang.String alternativeCatalogNumbers) {
        this._alternativeCatalogNumbers = alternativeCatalogNumbers;
    }

    /**
     * Sets the value of field 'catalogNumber'.
     * 
     * @param catalogNumber the value of field 'catalogNumber'.
     */
    public void setCatalogNumber(
            final java.lang.String catalogNumber) {
        this._catalogNumber = catalogNumber;
    }

    /**
     * Sets the value of field 'currentDrawn'.
     * 
     * @param currentDrawn the value of field 'currentDrawn'.
     */
    public void setCurrentDrawn(
            final int currentDrawn) {
        this._currentDrawn = currentDrawn;
    }

    /**
     * Sets the value of field 'currentSupplied'.
     * 
     * @param currentSupplied the value of field 'currentSupplied'.
     */
    public void setCurrentSupplied(
            final int currentSupplied) {
        this._currentSupplied = currentSupplied;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'firmwareRevisions'.
     * 
     * @param firmwareRevisions the value of field 'firmwareRevisions'.
     */
    public void setFirmwareRevisions(
            final FirmwareRevisions firmwareRevisions) {
        // Stores the reference as given. Passing null removes the revisions.
        this._firmwareRevisions = firmwareRevisions;
    }

    /**
     * Sets the value of field 'groupCount'.
     * 
     * @param groupCount the value of field 'groupCount'.
     */
    public void setGroupCount(
            final int groupCount) {
        this._groupCount = groupCount;
    }

    /**
     * Sets the value of field 'hasBurden'.
     * 
     * @param hasBurden the value of field 'hasBurden'.
     */
    public void setHasBurden(
            final boolean hasBurden) {
        this._hasBurden = hasBurden;
    }

    /**
     * Sets the value of field 'hasClock'.
     * 
     * @param hasClock the value of field 'hasClock'.
     */
    public void setHasClock(
            final boolean hasClock) {
        this._hasClock = hasClock;
    }

    /**
     * Sets the value of field 'hasJumpers'.
     * 
     * @param hasJumpers the value of field 'hasJumpers'.
     */
    public void setHasJumpers(
            final boolean hasJumpers) {
        this._hasJumpers = hasJumpers;
    }

    /**
     * Sets the value of field 'impedance'.
     * 
     * @param impedance the value of field 'impedance'.
     */
    public void setImpedance(
            final int impedance) {
        this._impedance = impedance;
    }

    /**
     * Sets the value of field 'inputCount'.
     * 
     * @param inputCount the value of field 'inputCount'.
     */
    public void setInputCount(
            final int inputCount) {
        this._inputCount = inputCount;
    }

    /**
     * Sets the value of field 'isAddressable'.
     * 
     * @param isAddressable the value of field 'isAddressable'.
     */
    public void setIsAddressable(
            final boolean isAddressable) {
        this._isAddressable = isAddressable;
    }

    /**
     * Sets the value of field 'marketingURL'.
     * 
     * @param marketingURL the value of field 'marketingURL'.
     */
    public void setMarketingURL(
            final java.lang.String marketingURL) {
        this._marketingURL = marketingURL;
    }

    /**
     * Sets the value of field 'outputCount'.
     * 
     * @param outputCount the value of field 'outputCount'.
     */
    public void setOutputCount(
            final int outputCount) {
        this._outputCount = outputCount;
    }

    /**
     * Sets the value of field 'subUnits'.
     * 
     * @param subUnits the value of field 'subUnits'.
     */
    public void setSubUnits(
            final SubUnits subUnits) {
        // Stores the reference as given. Passing null removes the children.
        this._subUnits = subUnits;
    }

    /**
     * Sets the value of field 'supportURL'.
     * 
     * @param supportURL the value of field 'supportURL'.
     */
    public void setSupportURL(
            final java.lang.String supportURL) {
        this._supportURL = supportURL;
    }

    /**
     * Sets the value of field 'unitTitle'.
     * 
     * @param unitTitle the value of field 'unitTitle'.
     */
    public void setUnitTitle(
            final java.lang.String unitTitle) {
        this._unitTitle = unitTitle;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Unit
     */
    public static Unit unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The document must map to Unit. Nested SubUnits and FirmwareRevisions come back as built
        // child objects.
        return (Unit) org.exolab.castor.xml.Unmarshaller.unmarshal(Unit.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator on each call. It checks this Unit against its descriptor rules.
        validator.validate(this);
    }

}
