package com.brinono.cgate.cbus.units;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DeepCopyableTagNode;

/**
 * Class PropertiesType: a non-empty Property list (see descriptors.PropertiesTypeDescriptor).
 */
public class PropertiesType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<Property> _propertyList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PropertiesType() {
        super();
        // The list exists from construction, so getProperty returns an empty array rather than
        // null.
        this._propertyList = new ArrayList<Property>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addProperty(
            final Property vProperty)
    throws java.lang.IndexOutOfBoundsException {
        // Properties are appended as given. Neither duplicate names nor null entries are rejected.
        this._propertyList.add(vProperty);
    }

    /**
     * Method getProperty.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Property[] getProperty(
    ) {
        Property[] array = new Property[0];
        // The empty array only supplies the element type. The result is a new array, so edits to
        // it do not reach the list.
        return this._propertyList.toArray(array);
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The ValidationException is swallowed, so its reason is lost. Call validate for the
        // detail.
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAllProperty.
     */
    public void removeAllProperty(
    ) {
        // This leaves the list empty, though the class comment describes a non-empty list. Add at
        // least one property afterwards.
        this._propertyList.clear();
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled PropertiesType
     */
    public static PropertiesType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (PropertiesType) org.exolab.castor.xml.Unmarshaller.unmarshal(PropertiesType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh validator is made on each call, so no state carries between calls.
        validator.validate(this);
    }

}
