package com.brinono.cgate.cbus.applications;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DeepCopyableTagNode;

/**
 * Class KeyMacrofunctionType.
 */
public class KeyMacrofunctionType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    /**
     * Ordered list of Microfunction entries, never null after construction.
     */
    private java.util.List<Microfunction> _microfunctionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public KeyMacrofunctionType() {
        super();
        // Starts empty so the count is 0 and iteration is safe before any add.
        this._microfunctionList = new ArrayList<Microfunction>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addMicrofunction(
            final Microfunction vMicrofunction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicate entries are accepted.
        this._microfunctionList.add(vMicrofunction);
    }

    public void addMicrofunction(
            final int index,
            final Microfunction vMicrofunction)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size to append; a larger or negative index throws.
        this._microfunctionList.add(index, vMicrofunction);
    }

    /**
     * Method enumerateMicrofunction.
     * 
     * @return an Enumeration over all Microfunction elements
     */
    public java.util.Enumeration<? extends Microfunction> enumerateMicrofunction(
    ) {
        // Wraps the live list; changing the list during enumeration may throw
        // ConcurrentModificationException.
        return java.util.Collections.enumeration(this._microfunctionList);
    }

    /**
     * Method getMicrofunction.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the Microfunction at the given index
     */
    public Microfunction getMicrofunction(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._microfunctionList.size()) {
            // With an empty list the message reads "not in range [0..-1]".
            throw new IndexOutOfBoundsException("getMicrofunction: Index value '" + index + "' not in range [0.." + (this._microfunctionList.size() - 1) + "]");
        }

        return _microfunctionList.get(index);
    }

    /**
     * Method getMicrofunction.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Microfunction[] getMicrofunction(
    ) {
        Microfunction[] array = new Microfunction[0];
        // Returns a new array each call, so changes to it do not reach the list.
        return this._microfunctionList.toArray(array);
    }

    /**
     * Method getMicrofunctionCount.
     * 
     * @return the size of this collection
     */
    public int getMicrofunctionCount(
    ) {
        return this._microfunctionList.size();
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
        // A schema violation becomes false here and its detail is lost; call validate to see why.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateMicrofunction.
     * 
     * @return an Iterator over all Microfunction elements
     */
    public java.util.Iterator<? extends Microfunction> iterateMicrofunction(
    ) {
        // Iterator remove edits this object's list directly.
        return this._microfunctionList.iterator();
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
     * Method removeAllMicrofunction.
     */
    public void removeAllMicrofunction(
    ) {
        this._microfunctionList.clear();
    }

    /**
     * Method removeMicrofunction.
     * 
     * @param vMicrofunction
     * @return true if the object was removed from the collection.
     */
    public boolean removeMicrofunction(
            final Microfunction vMicrofunction) {
        // Uses equals, so it removes only the first matching entry and returns false when none
        // match.
        boolean removed = _microfunctionList.remove(vMicrofunction);
        return removed;
    }

    /**
     * Method removeMicrofunctionAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Microfunction removeMicrofunctionAt(
            final int index) {
        // No explicit range check; an invalid index throws from the list itself.
        java.lang.Object obj = this._microfunctionList.remove(index);
        return (Microfunction) obj;
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMicrofunction(
            final int index,
            final Microfunction vMicrofunction)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._microfunctionList.size()) {
            // Set only replaces an existing entry; index size is rejected, unlike
            // addMicrofunction.
            throw new IndexOutOfBoundsException("setMicrofunction: Index value '" + index + "' not in range [0.." + (this._microfunctionList.size() - 1) + "]");
        }

        this._microfunctionList.set(index, vMicrofunction);
    }

    public void setMicrofunction(
            final Microfunction[] vMicrofunctionArray) {
        //-- copy array
        _microfunctionList.clear();

        // The old entries are cleared before copying, so a null array leaves the list empty before
        // throwing.
        for (int i = 0; i < vMicrofunctionArray.length; i++) {
                this._microfunctionList.add(vMicrofunctionArray[i]);
        }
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
     * @return the unmarshaled KeyMacrofunctionType
     */
    public static KeyMacrofunctionType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a newly built instance; malformed XML throws MarshalException.
        return (KeyMacrofunctionType) org.exolab.castor.xml.Unmarshaller.unmarshal(KeyMacrofunctionType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made each call and throws on the first schema violation.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
