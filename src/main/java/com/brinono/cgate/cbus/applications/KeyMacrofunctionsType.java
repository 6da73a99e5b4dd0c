package com.brinono.cgate.cbus.applications;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DeepCopyableTagNode;

/**
 * Class KeyMacrofunctionsType.
 */
public class KeyMacrofunctionsType extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<KeyMacrofunction> _keyMacrofunctionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public KeyMacrofunctionsType() {
        super();
        // Never null after construction; counts and iterators are safe on a fresh instance.
        this._keyMacrofunctionList = new ArrayList<KeyMacrofunction>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addKeyMacrofunction(
            final KeyMacrofunction vKeyMacrofunction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are accepted.
        this._keyMacrofunctionList.add(vKeyMacrofunction);
    }

    public void addKeyMacrofunction(
            final int index,
            final KeyMacrofunction vKeyMacrofunction)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size to append; a larger or negative index throws.
        this._keyMacrofunctionList.add(index, vKeyMacrofunction);
    }

    /**
     * Method enumerateKeyMacrofunction.
     * 
     * @return an Enumeration over all KeyMacrofunction elements
     */
    public java.util.Enumeration<? extends KeyMacrofunction> enumerateKeyMacrofunction(
    ) {
        // Wraps the live list; changing the list during enumeration may throw
        // ConcurrentModificationException.
        return java.util.Collections.enumeration(this._keyMacrofunctionList);
    }

    /**
     * Method getKeyMacrofunction.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the KeyMacrofunction at the given index
     */
    public KeyMacrofunction getKeyMacrofunction(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._keyMacrofunctionList.size()) {
            // An empty list gives a message showing the range as [0..-1].
            throw new IndexOutOfBoundsException("getKeyMacrofunction: Index value '" + index + "' not in range [0.." + (this._keyMacrofunctionList.size() - 1) + "]");
        }

        return _keyMacrofunctionList.get(index);
    }

    /**
     * Method getKeyMacrofunction.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public KeyMacrofunction[] getKeyMacrofunction(
    ) {
        KeyMacrofunction[] array = new KeyMacrofunction[0];
        // Returns a new array, so changes to it leave the list unchanged.
        return this._keyMacrofunctionList.toArray(array);
    }

    /**
     * Method getKeyMacrofunctionCount.
     * 
     * @return the size of this collection
     */
    public int getKeyMacrofunctionCount(
    ) {
        return this._keyMacrofunctionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Returns false on any schema violation and hides the detail; call validate to get it.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateKeyMacrofunction.
     * 
     * @return an Iterator over all KeyMacrofunction elements
     */
    public java.util.Iterator<? extends KeyMacrofunction> iterateKeyMacrofunction(
    ) {
        // Removing through this iterator changes the stored list.
        return this._keyMacrofunctionList.iterator();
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
     * Method removeAllKeyMacrofunction.
     */
    public void removeAllKeyMacrofunction(
    ) {
        this._keyMacrofunctionList.clear();
    }

    /**
     * Method removeKeyMacrofunction.
     * 
     * @param vKeyMacrofunction
     * @return true if the object was removed from the collection.
     */
    public boolean removeKeyMacrofunction(
            final KeyMacrofunction vKeyMacrofunction) {
        // Matches by equals and removes only the first match.
        boolean removed = _keyMacrofunctionList.remove(vKeyMacrofunction);
        return removed;
    }

    /**
     * Method removeKeyMacrofunctionAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public KeyMacrofunction removeKeyMacrofunctionAt(
            final int index) {
        // No explicit bounds check; an invalid index throws from the list itself.
        java.lang.Object obj = this._keyMacrofunctionList.remove(index);
        return (KeyMacrofunction) obj;
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setKeyMacrofunction(
            final int index,
            final KeyMacrofunction vKeyMacrofunction)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._keyMacrofunctionList.size()) {
            // Replaces existing entries only; index equal to the size is rejected here.
            throw new IndexOutOfBoundsException("setKeyMacrofunction: Index value '" + index + "' not in range [0.." + (this._keyMacrofunctionList.size() - 1) + "]");
        }

        this._keyMacrofunctionList.set(index, vKeyMacrofunction);
    }

    public void setKeyMacrofunction(
            final KeyMacrofunction[] vKeyMacrofunctionArray) {
        //-- copy array
        _keyMacrofunctionList.clear();

        // Clearing happens first, so a null array empties the list and then throws.
        for (int i = 0; i < vKeyMacrofunctionArray.length; i++) {
                this._keyMacrofunctionList.add(vKeyMacrofunctionArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled KeyMacrofunctionsType
     */
    public static KeyMacrofunctionsType unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a newly built instance; invalid XML throws instead of returning null.
        return (KeyMacrofunctionsType) org.exolab.castor.xml.Unmarshaller.unmarshal(KeyMacrofunctionsType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Throws on the first schema violation it finds.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
