package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

import unnamed.DeepCopyableTagNode;

/**
 * Class ApplicationType.
 */
public class ApplicationType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    /**
     * Every attribute is held as a String, including the flag-like ones, so callers must parse
     * values such as autoCreate or editable themselves.
     */
    private java.lang.String _description;

    /**
     * The range bounds are strings too; nothing here checks that start does not exceed end, or
     * that defaultAddress falls between them.
     */
    private java.lang.String _addressRangeStart;

    private java.lang.String _addressRangeEnd;

    private java.lang.String _defaultAddress;

    /**
     * Field name keeps its capitalised spelling; Castor maps the getter and setter names to this
     * field.
     */
    private java.lang.String _CGateClass;

    private java.lang.String _allowMMIs;

    private java.lang.String _autoCreate;

    private java.lang.String _editable;

    private java.lang.String _hasGroups;

    private java.lang.String _lightingCompatibility;

    private java.lang.String _nagIfUsed;

    private java.lang.String _renameAllowed;

    /**
     * Null until set; unmarshalled documents without this element leave it null.
     */
    private KeyMacrofunctions _keyMacrofunctions;


      //----------------/
     //- Constructors -/
    //----------------/

    public ApplicationType() {
        // No fields are initialised, so every getter returns null until it is set or unmarshalled.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'addressRangeEnd'.
     * 
     * @return the value of field 'AddressRangeEnd'.
     */
    public java.lang.String getAddressRangeEnd(
    ) {
        return this._addressRangeEnd;
    }

    /**
     * Returns the value of field 'addressRangeStart'.
     * 
     * @return the value of field 'AddressRangeStart'.
     */
    public java.lang.String getAddressRangeStart(
    ) {
        return this._addressRangeStart;
    }

    /**
     * Returns the value of field 'allowMMIs'.
     * 
     * @return the value of field 'AllowMMIs'.
     */
    public java.lang.String getAllowMMIs(
    ) {
        return this._allowMMIs;
    }

    /**
     * Returns the value of field 'autoCreate'.
     * 
     * @return the value of field 'AutoCreate'.
     */
    public java.lang.String getAutoCreate(
    ) {
        return this._autoCreate;
    }

    /**
     * Returns the value of field 'CGateClass'.
     * 
     * @return the value of field 'CGateClass'.
     */
    public java.lang.String getCGateClass(
    ) {
        return this._CGateClass;
    }

    /**
     * Returns the value of field 'defaultAddress'.
     * 
     * @return the value of field 'DefaultAddress'.
     */
    public java.lang.String getDefaultAddress(
    ) {
        return this._defaultAddress;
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
     * Returns the value of field 'editable'.
     * 
     * @return the value of field 'Editable'.
     */
    public java.lang.String getEditable(
    ) {
        return this._editable;
    }

    /**
     * Returns the value of field 'hasGroups'.
     * 
     * @return the value of field 'HasGroups'.
     */
    public java.lang.String getHasGroups(
    ) {
        return this._hasGroups;
    }

    /**
     * Returns the value of field 'keyMacrofunctions'.
     * 
     * @return the value of field 'KeyMacrofunctions'.
     */
    public KeyMacrofunctions getKeyMacrofunctions(
    ) {
        return this._keyMacrofunctions;
    }

    /**
     * Returns the value of field 'lightingCompatibility'.
     * 
     * @return the value of field 'LightingCompatibility'.
     */
    public java.lang.String getLightingCompatibility(
    ) {
        return this._lightingCompatibility;
    }

    /**
     * Returns the value of field 'nagIfUsed'.
     * 
     * @return the value of field 'NagIfUsed'.
     */
    public java.lang.String getNagIfUsed(
    ) {
        return this._nagIfUsed;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'renameAllowed'.
     * 
     * @return the value of field 'RenameAllowed'.
     */
    public java.lang.String getRenameAllowed(
    ) {
        return this._renameAllowed;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Turns validation failure into a false result instead of an exception; the failure detail
        // is discarded.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to the writer and may throw ValidationException if the
        // object does not meet the schema.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the writer form, but emits SAX events to the given handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'addressRangeEnd'.
     * 
     * @param addressRangeEnd the value of field 'addressRangeEnd'.
     */
    public void setAddressRangeEnd(
            final java.lang.String addressRangeEnd) {
        // No check against addressRangeStart; any string, including null, is accepted.
        this._addressRangeEnd = addressRangeEnd;
    }

    /**
     * Sets the value of field 'addressRangeStart'.
     * 
     * @param addressRangeStart the value of field
     * 'addressRangeStart'.
     */
    public void setAddressRangeStart(
            final java.lang.String addressRangeStart) {
        this._addressRangeStart = addressRangeStart;
    }

    /**
     * Sets the value of field 'allowMMIs'.
     * 
     * @param allowMMIs the value of field 'allowMMIs'.
     */
    public void setAllowMMIs(
            final java.lang.String allowMMIs) {
        this._allowMMIs = allowMMIs;
    }

    /**
     * Sets the value of field 'autoCreate'.
     * 
     * @param autoCreate the value of field 'autoCreate'.
     */
    public void setAutoCreate(
            final java.lang.String autoCreate) {
        this._autoCreate = autoCreate;
    }

    /**
     * Sets the value of field 'CGateClass'.
     * 
     * @param CGateClass the value of field 'CGateClass'.
     */
    public void setCGateClass(
            final java.lang.String CGateClass) {
        this._CGateClass = CGateClass;
    }

    /**
     * Sets the value of field 'defaultAddress'.
     * 
     * @param defaultAddress the value of field 'defaultAddress'.
     */
    public void setDefaultAddress(
            final java.lang.String defaultAddress) {
        this._defaultAddress = defaultAddress;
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
     * Sets the value of field 'editable'.
     * 
     * @param editable the value of field 'editable'.
     */
    public void setEditable(
            final java.lang.String editable) {
        this._editable = editable;
    }

    /**
     * Sets the value of field 'hasGroups'.
     * 
     * @param hasGroups the value of field 'hasGroups'.
     */
    public void setHasGroups(
            final java.lang.String hasGroups) {
        this._hasGroups = hasGroups;
    }

    /**
     * Sets the value of field 'keyMacrofunctions'.
     * 
     * @param keyMacrofunctions the value of field 'keyMacrofunctions'
     */
    public void setKeyMacrofunctions(
            final KeyMacrofunctions keyMacrofunctions) {
        this._keyMacrofunctions = keyMacrofunctions;
    }

    /**
     * Sets the value of field 'lightingCompatibility'.
     * 
     * @param lightingCompatibility the value of field
     * 'lightingCompatibility'.
     */
    public void setLightingCompatibility(
            final java.lang.String lightingCompatibility) {
        this._lightingCompatibility = lightingCompatibility;
    }

    /**
     * Sets the value of field 'nagIfUsed'.
     * 
     * @param nagIfUsed the value of field 'nagIfUsed'.
     */
    public void setNagIfUsed(
            final java.lang.String nagIfUsed) {
        this._nagIfUsed = nagIfUsed;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'renameAllowed'.
     * 
     * @param renameAllowed the value of field 'renameAllowed'.
     */
    public void setRenameAllowed(
            final java.lang.String renameAllowed) {
        this._renameAllowed = renameAllowed;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled ApplicationType
     */
    public static ApplicationType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from XML read from the reader; malformed or invalid input
        // throws instead of returning null.
        return (ApplicationType) org.exolab.castor.xml.Unmarshaller.unmarshal(ApplicationType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call; it reports the first schema violation as a
        // ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
