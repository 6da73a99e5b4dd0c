package com.brinono.cgate.cbus.units;

import java.io.Serializable;

import unnamed.DeepCopyableTagNode;

/**
 * Class RevisionType: one firmware revision of a catalogue unit: the unit type and version range
 * it covers, the unit spec and gateway class that handle it, options, firmware name and version,
 * and the optional IsDefault, IsReleased and IsInternal flags (see
 * descriptors.RevisionTypeDescriptor).
 */
public class RevisionType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _unitType;

    /**
     * Version bounds are kept as raw strings. Nothing here compares them or checks that min is not
     * above max.
     */
    private java.lang.String _minVersion;

    private java.lang.String _maxVersion;

    private java.lang.String _unitSpecName;

    private java.lang.String _className;

    private java.lang.String _options;

    /**
     * A primitive that starts out false. getIsDefault cannot tell unset from false, so only
     * hasIsDefault shows whether a value was given. The same holds for isReleased and isInternal.
     */
    private boolean _isDefault;

    /**
     * Keeps track of whether primitive field isDefault has been set already.
     */
    private boolean _has_isDefault;

    private java.lang.String _firmwareName;

    private boolean _isReleased;

    /**
     * Keeps track of whether primitive field isReleased has been set already.
     */
    private boolean _has_isReleased;

    private boolean _isInternal;

    /**
     * Keeps track of whether primitive field isInternal has been set already.
     */
    private boolean _has_isInternal;

    private java.lang.String _version;


      //----------------/
     //- Constructors -/
    //----------------/

    public RevisionType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIsDefault(
    ) {
        // Only the has-flag is cleared. _isDefault keeps its last value, so getIsDefault can still
        // return true after this call.
        this._has_isDefault= false;
    }

    public void deleteIsInternal(
    ) {
        this._has_isInternal= false;
    }

    public void deleteIsReleased(
    ) {
        this._has_isReleased= false;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'firmwareName'.
     * 
     * @return the value of field 'FirmwareName'.
     */
    public java.lang.String getFirmwareName(
    ) {
        return this._firmwareName;
    }

    /**
     * Returns the value of field 'isDefault'.
     * 
     * @return the value of field 'IsDefault'.
     */
    public boolean getIsDefault(
    ) {
        return this._isDefault;
    }

    /**
     * Returns the value of field 'isInternal'.
     * 
     * @return the value of field 'IsInternal'.
     */
    public boolean getIsInternal(
    ) {
        return this._isInternal;
    }

    /**
     * Returns the value of field 'isReleased'.
     * 
     * @return the value of field 'IsReleased'.
     */
    public boolean getIsReleased(
    ) {
        return this._isReleased;
    }

    /**
     * Returns the value of field 'maxVersion'.
     * 
     * @return the value of field 'MaxVersion'.
     */
    public java.lang.String getMaxVersion(
    ) {
        return this._maxVersion;
    }

    /**
     * Returns the value of field 'minVersion'.
     * 
     * @return the value of field 'MinVersion'.
     */
    public java.lang.String getMinVersion(
    ) {
        return this._minVersion;
    }

    /**
     * Returns the value of field 'options'.
     * 
     * @return the value of field 'Options'.
     */
    public java.lang.String getOptions(
    ) {
        return this._options;
    }

    /**
     * Returns the value of field 'unitSpecName'.
     * 
     * @return the value of field 'UnitSpecName'.
     */
    public java.lang.String getUnitSpecName(
    ) {
        return this._unitSpecName;
    }

    /**
     * Returns the value of field 'unitType'.
     * 
     * @return the value of field 'UnitType'.
     */
    public java.lang.String getUnitType(
    ) {
        return this._unitType;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    /**
     * Method hasIsDefault.
     * 
     * @return true if at least one IsDefault has been added
     */
    public boolean hasIsDefault(
    ) {
        // True after any setIsDefault call, including one with false, until deleteIsDefault runs.
        return this._has_isDefault;
    }

    /**
     * Method hasIsInternal.
     * 
     * @return true if at least one IsInternal has been added
     */
    public boolean hasIsInternal(
    ) {
        return this._has_isInternal;
    }

    /**
     * Method hasIsReleased.
     * 
     * @return true if at least one IsReleased has been added
     */
    public boolean hasIsReleased(
    ) {
        return this._has_isReleased;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The ValidationException and its message are dropped. Call validate() directly to learn
        // which rule failed.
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
        // Declares ValidationException as well as MarshalException, so an object that breaks the
        // descriptor rules can fail here.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'firmwareName'.
     * 
     * @param firmwareName the value of field 'firmwareName'.
     */
    public void setFirmwareName(
            final java.lang.String firmwareName) {
        this._firmwareName = firmwareName;
    }

    /**
     * Sets the value of field 'isDefault'.
     * 
     * @param isDefault the value of field 'isDefault'.
     */
    public void setIsDefault(
            final boolean isDefault) {
        // The value is written before the flag. Both writes are needed, or hasIsDefault would keep
        // reporting the field as unset.
        this._isDefault = isDefault;
        this._has_isDefault = true;
    }

    /**
     * Sets the value of field 'isInternal'.
     * 
     * @param isInternal the value of field 'isInternal'.
     */
    public void setIsInternal(
            final boolean isInternal) {
        // Same pairing as setIsDefault: the value first, then the has-flag.
        this._isInternal = isInternal;
        this._has_isInternal = true;
    }

    /**
     * Sets the value of field 'isReleased'.
     * 
     * @param isReleased the value of field 'isReleased'.
     */
    public void setIsReleased(
            final boolean isReleased) {
        // Same pairing as setIsDefault: the value first, then the has-flag.
        this._isReleased = isReleased;
        this._has_isReleased = true;
    }

    /**
     * Sets the value of field 'maxVersion'.
     * 
     * @param maxVersion the value of field 'maxVersion'.
     */
    public void setMaxVersion(
            final java.lang.String maxVersion) {
        this._maxVersion = maxVersion;
    }

    /**
     * Sets the value of field 'minVersion'.
     * 
     * @param minVersion the value of field 'minVersion'.
     */
    public void setMinVersion(
            final java.lang.String minVersion) {
        this._minVersion = minVersion;
    }

    /**
     * Sets the value of field 'options'.
     * 
     * @param options the value of field 'options'.
     */
    public void setOptions(
            final java.lang.String options) {
        this._options = options;
    }

    /**
     * Sets the value of field 'unitSpecName'.
     * 
     * @param unitSpecName the value of field 'unitSpecName'.
     */
    public void setUnitSpecName(
            final java.lang.String unitSpecName) {
        this._unitSpecName = unitSpecName;
    }

    /**
     * Sets the value of field 'unitType'.
     * 
     * @param unitType the value of field 'unitType'.
     */
    public void setUnitType(
            final java.lang.String unitType) {
        this._unitType = unitType;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        this._version = version;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled RevisionType
     */
    public static RevisionType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader must hold a document that maps to RevisionType. Any other content fails with
        // the declared exceptions.
        return (RevisionType) org.exolab.castor.xml.Unmarshaller.unmarshal(RevisionType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call. It checks this object against the rules in
        // RevisionTypeDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
