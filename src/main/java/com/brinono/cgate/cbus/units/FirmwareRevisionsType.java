package com.brinono.cgate.cbus.units;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DeepCopyableTagNode;

/**
 * Class FirmwareRevisionsType: the Revision list of a catalogue unit (see
 * descriptors.FirmwareRevisionsTypeDescriptor).
 */
public class FirmwareRevisionsType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<Revision> _revisionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FirmwareRevisionsType() {
        super();
        // The list exists from construction, so getRevision returns an empty array and never null.
        this._revisionList = new ArrayList<Revision>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRevision(
            final Revision vRevision)
    throws java.lang.IndexOutOfBoundsException {
        // Revisions are appended as given. Null and duplicate entries are kept, and the order of
        // adding is the order returned.
        this._revisionList.add(vRevision);
    }

    /**
     * Method getRevision.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Revision[] getRevision(
    ) {
        // The empty array only supplies the element type. toArray returns a new array of the right
        // size, separate from the list.
        Revision[] array = new Revision[0];
        return this._revisionList.toArray(array);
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
     * Method removeAllRevision.
     */
    public void removeAllRevision(
    ) {
        // After this the list is empty until revisions are added again.
        this._revisionList.clear();
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled FirmwareRevisionsType
     */
    public static FirmwareRevisionsType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (FirmwareRevisionsType) org.exolab.castor.xml.Unmarshaller.unmarshal(FirmwareRevisionsType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh validator is made on each call, so no state carries between calls.
        validator.validate(this);
    }

}
