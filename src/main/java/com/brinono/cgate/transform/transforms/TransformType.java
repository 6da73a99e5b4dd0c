package com.brinono.cgate.transform.transforms;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

import unnamed.DeepCopyableTagNode;

/**
 * Class TransformType.
 */
@SuppressWarnings("unused")
public class TransformType extends DeepCopyableTagNode implements
        java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /**
     * Field _fromVersion.
     */
    private java.lang.String _fromVersion;

    /**
     * Field _toVersion.
     */
    private java.lang.String _toVersion;

    /**
     * Field _XSLTFile.
     */
    private java.lang.String _XSLTFile;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public TransformType() {
        // Starts with all three strings null. The descriptor marks each one required, so
        // validate() fails until all three are set.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'fromVersion'.
     * 
     * @return String
     */
    public java.lang.String getFromVersion() {
        return this._fromVersion;
    }

    /**
     * Returns the value of field 'toVersion'.
     * 
     * @return String
     */
    public java.lang.String getToVersion() {
        return this._toVersion;
    }

    /**
     * Returns the value of field 'XSLTFile'.
     * 
     * @return String
     */
    public java.lang.String getXSLTFile() {
        return this._XSLTFile;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        // Any validation failure becomes false and its detail is lost. Call validate() directly
        // when the reason is needed.
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor's marshaller validates before writing by default, so an instance missing any of
        // the three fields can fail here with ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'fromVersion'.
     * 
     * @param fromVersion
     *            the value of field 'fromVersion'.
     */
    @SuppressWarnings("unused")
    public void setFromVersion(final java.lang.String fromVersion) {
        // No checking is done here. A null value is accepted and only reported later by
        // validate().
        this._fromVersion = fromVersion;
    }

    /**
     * Sets the value of field 'toVersion'.
     * 
     * @param toVersion
     *            the value of field 'toVersion'.
     */
    @SuppressWarnings("unused")
    public void setToVersion(final java.lang.String toVersion) {
        this._toVersion = toVersion;
    }

    /**
     * Sets the value of field 'XSLTFile'.
     * 
     * @param XSLTFile
     *            the value of field 'XSLTFile'.
     */
    @SuppressWarnings("unused")
    public void setXSLTFile(final java.lang.String XSLTFile) {
        this._XSLTFile = XSLTFile;
    }

    /**
     * Method unmarshal.
     * 
     * @return the unmarshaled
     *         com.brinono.cgate.transform.transforms.TransformType
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public static com.brinono.cgate.transform.transforms.TransformType unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor maps the FromVersion, ToVersion and XSLTFile elements through
        // TransformTypeDescriptor. The cast holds because TransformType.class is the class
        // requested.
        return (com.brinono.cgate.transform.transforms.TransformType) Unmarshaller
                .unmarshal(
                        com.brinono.cgate.transform.transforms.TransformType.class,
                        reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Checks the rules held in TransformTypeDescriptor: each of the three strings must occur
        // once, with its whitespace kept as it is.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
