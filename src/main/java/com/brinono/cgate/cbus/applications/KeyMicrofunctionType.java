package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

import unnamed.DeepCopyableTagNode;

/**
 * Class KeyMicrofunctionType: one step of a key macro function, a required Name and Function
 * string pair (see descriptors.KeyMicrofunctionTypeDescriptor).
 */
public class KeyMicrofunctionType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    /**
     * Null until set; both strings are only checked by validate, not by their setters.
     */
    private java.lang.String _function;


      //----------------/
     //- Constructors -/
    //----------------/

    public KeyMicrofunctionType() {
        // Both strings start null; the descriptor marks them required, so validate fails until
        // both are set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'Function'.
     */
    public java.lang.String getFunction(
    ) {
        return this._function;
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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The validation failure and its message are dropped; callers only learn true or false.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor's Marshaller validates before writing, so an unset Name or Function fails here with
     * ValidationException.
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'function'.
     * 
     * @param function the value of field 'function'.
     */
    public void setFunction(
            final java.lang.String function) {
        // Null is accepted here and only caught when the object is validated.
        this._function = function;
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
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled KeyMicrofunctionType
     */
    public static KeyMicrofunctionType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (KeyMicrofunctionType) org.exolab.castor.xml.Unmarshaller.unmarshal(KeyMicrofunctionType.class, reader);
    }

    /**
     * The check runs against the class descriptor's rules, so required fields are checked there,
     * not in this class.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
