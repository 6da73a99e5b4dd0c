package com.brinono.cgate.cbus.units;

import java.io.Serializable;

import unnamed.DeepCopyableTagNode;

/**
 * Class CBusUnits: root of the bus unit catalogue (namespace
 * http://www.brinono.com/cis/schema/2002/cbusunits.xsd): file version, author, status and approval
 * date, the Calculator limits and the Units list.
 */
public class CBusUnits extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileVersion;

    /**
     * The string fields are null until set. The approval date is kept as text and never parsed
     * here.
     */
    private java.lang.String _author;

    private java.lang.String _status;

    private java.lang.String _approvalDate;

    /**
     * The calculator and the units list stay null until set. Callers reading them must allow for
     * null.
     */
    private Calculator _calculator;

    private Units _units;


      //----------------/
     //- Constructors -/
    //----------------/

    public CBusUnits() {
        // The constructor sets nothing, so a new instance holds only nulls.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'approvalDate'.
     * 
     * @return the value of field 'ApprovalDate'.
     */
    public java.lang.String getApprovalDate(
    ) {
        return this._approvalDate;
    }

    /**
     * Returns the value of field 'author'.
     * 
     * @return the value of field 'Author'.
     */
    public java.lang.String getAuthor(
    ) {
        return this._author;
    }

    /**
     * Returns the value of field 'calculator'.
     * 
     * @return the value of field 'Calculator'.
     */
    public Calculator getCalculator(
    ) {
        return this._calculator;
    }

    /**
     * Returns the value of field 'fileVersion'.
     * 
     * @return the value of field 'FileVersion'.
     */
    public java.lang.String getFileVersion(
    ) {
        return this._fileVersion;
    }

    /**
     * Returns the value of field 'status'.
     * 
     * @return the value of field 'Status'.
     */
    public java.lang.String getStatus(
    ) {
        return this._status;
    }

    /**
     * Returns the value of field 'units'.
     * 
     * @return the value of field 'Units'.
     */
    public Units getUnits(
    ) {
        return this._units;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The ValidationException is swallowed, so its reason is lost. Call validate to see why an
        // object fails.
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
        // This declares ValidationException, so marshalling can fail on content as well as on
        // writing.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'approvalDate'.
     * 
     * @param approvalDate the value of field 'approvalDate'.
     */
    public void setApprovalDate(
            final java.lang.String approvalDate) {
        this._approvalDate = approvalDate;
    }

    /**
     * Sets the value of field 'author'.
     * 
     * @param author the value of field 'author'.
     */
    public void setAuthor(
            final java.lang.String author) {
        this._author = author;
    }

    /**
     * Sets the value of field 'calculator'.
     * 
     * @param calculator the value of field 'calculator'.
     */
    public void setCalculator(
            final Calculator calculator) {
        this._calculator = calculator;
    }

    /**
     * Sets the value of field 'fileVersion'.
     * 
     * @param fileVersion the value of field 'fileVersion'.
     */
    public void setFileVersion(
            final java.lang.String fileVersion) {
        this._fileVersion = fileVersion;
    }

    /**
     * Sets the value of field 'status'.
     * 
     * @param status the value of field 'status'.
     */
    public void setStatus(
            final java.lang.String status) {
        this._status = status;
    }

    /**
     * Sets the value of field 'units'.
     * 
     * @param units the value of field 'units'.
     */
    public void setUnits(
            final Units units) {
        this._units = units;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled CBusUnits
     */
    public static CBusUnits unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to Castor. The reader is read as one document rooted
        // at this element.
        return (CBusUnits) org.exolab.castor.xml.Unmarshaller.unmarshal(CBusUnits.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh validator is made on each call, so no state carries between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
