package com.brinono.cgate.cbus.units;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DeepCopyableTagNode;

/**
 * Class Units: the top-level Unit list of the unit catalogue.
 */
public class Units extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<Unit> _unitList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Units() {
        super();
        // The list is created here, so it is never null. An empty catalogue gives an empty array
        // and an empty enumeration.
        this._unitList = new ArrayList<Unit>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addUnit(
            final Unit vUnit)
    throws java.lang.IndexOutOfBoundsException {
        // Appends in call order. Duplicates and null are accepted unchecked.
        this._unitList.add(vUnit);
    }

    /**
     * Method enumerateUnit.
     * 
     * @return an Enumeration over all Unit elements
     */
    public java.util.Enumeration<? extends Unit> enumerateUnit(
    ) {
        // The enumeration reads the live list. Adding units while enumerating can raise
        // ConcurrentModificationException.
        return java.util.Collections.enumeration(this._unitList);
    }

    /**
     * Method getUnit.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Unit[] getUnit(
    ) {
        Unit[] array = new Unit[0];
        // Returns a new array, so editing it leaves the catalogue alone. The Unit objects
        // themselves are shared.
        return this._unitList.toArray(array);
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // The ValidationException and its message are dropped here.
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
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Units
     */
    public static Units unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (Units) org.exolab.castor.xml.Unmarshaller.unmarshal(Units.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
