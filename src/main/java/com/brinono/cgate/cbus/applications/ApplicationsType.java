package com.brinono.cgate.cbus.applications;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DeepCopyableTagNode;

/**
 * Class ApplicationsType.
 */
public class ApplicationsType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<Application> _applicationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ApplicationsType() {
        // The list starts empty and non-null, so the count is 0 and the enumerators work before
        // any add.
        super();
        this._applicationList = new ArrayList<Application>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addApplication(
            final Application vApplication)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; nulls and duplicates are not rejected.
        this._applicationList.add(vApplication);
    }

    public void addApplication(
            final int index,
            final Application vApplication)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size to append; anything outside 0..size throws from the list.
        this._applicationList.add(index, vApplication);
    }

    /**
     * Method enumerateApplication.
     * 
     * @return an Enumeration over all Application elements
     */
    public java.util.Enumeration<? extends Application> enumerateApplication(
    ) {
        // Reflects the live list; changing the list while enumerating may throw
        // ConcurrentModificationException.
        return java.util.Collections.enumeration(this._applicationList);
    }

    /**
     * Method getApplication.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the Application at the given index
     */
    public Application getApplication(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._applicationList.size()) {
            // For an empty list the message shows the range as [0..-1].
            throw new IndexOutOfBoundsException("getApplication: Index value '" + index + "' not in range [0.." + (this._applicationList.size() - 1) + "]");
        }

        return _applicationList.get(index);
    }

    /**
     * Method getApplication.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Application[] getApplication(
    ) {
        Application[] array = new Application[0];
        // Returns a new array each call, so changing it does not affect the list.
        return this._applicationList.toArray(array);
    }

    /**
     * Method getApplicationCount.
     * 
     * @return the size of this collection
     */
    public int getApplicationCount(
    ) {
        return this._applicationList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateApplication.
     * 
     * @return an Iterator over all Application elements
     */
    public java.util.Iterator<? extends Application> iterateApplication(
    ) {
        return this._applicationList.iterator();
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
     * Method removeAllApplication.
     */
    public void removeAllApplication(
    ) {
        this._applicationList.clear();
    }

    /**
     * Method removeApplication.
     * 
     * @param vApplication
     * @return true if the object was removed from the collection.
     */
    public boolean removeApplication(
            final Application vApplication) {
        // Uses equals, so only the first matching entry is removed.
        boolean removed = _applicationList.remove(vApplication);
        return removed;
    }

    /**
     * Method removeApplicationAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Application removeApplicationAt(
            final int index) {
        // Unlike get and set, there is no explicit bounds check here; an invalid index throws from
        // the list itself.
        java.lang.Object obj = this._applicationList.remove(index);
        return (Application) obj;
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setApplication(
            final int index,
            final Application vApplication)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._applicationList.size()) {
            throw new IndexOutOfBoundsException("setApplication: Index value '" + index + "' not in range [0.." + (this._applicationList.size() - 1) + "]");
        }

        this._applicationList.set(index, vApplication);
    }

    public void setApplication(
            final Application[] vApplicationArray) {
        //-- copy array
        _applicationList.clear();

        // Clears first, so a null array throws after the old contents are already gone.
        for (int i = 0; i < vApplicationArray.length; i++) {
                this._applicationList.add(vApplicationArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled ApplicationsType
     */
    public static ApplicationsType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from XML read from the reader; invalid input throws.
        return (ApplicationsType) org.exolab.castor.xml.Unmarshaller.unmarshal(ApplicationsType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
