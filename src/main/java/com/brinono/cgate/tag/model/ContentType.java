package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

/**
 *         This tag describes any generic content in the tagfile.
 */
public class ContentType extends DeepCopyableTagNode
        implements
            java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _content = "";

    /**
     * Holds content of any type, so callers must check types when reading it back.
     */
    private java.util.List<Object> _anyObject;

    // -----------/
    // - Methods -/
    // -----------/

    public ContentType() {
        // Content starts as an empty string instead of null, so getContent returns non-null until
        // set to null.
        setContent("");
        this._anyObject = new java.util.ArrayList<Object>();
    }

    /**
     * Method addAnyObject.
     * 
     * @param vAny
     */
    public void addAnyObject(final java.lang.Object vAny)
            throws IndexOutOfBoundsException {
        // Any object, including null, is accepted; no type check is done.
        this._anyObject.add(vAny);
    }

    /**
     * Method addAnyObject.
     * 
     * @param index
     * @param vAny
     */
    public void addAnyObject(final int index, final java.lang.Object vAny)
            throws IndexOutOfBoundsException {
        this._anyObject.add(index, vAny);
    }

    /**
     * Method enumerateAnyObject.
     * 
     * @return an Enumeration over all Object elements
     */
    public java.util.Enumeration<? extends Object> enumerateAnyObject() {
        // The enumeration reads the live list.
        return java.util.Collections.enumeration(this._anyObject);
    }

    /**
     * Method getAnyObject.
     * 
     * @param index
     */
    public java.lang.Object getAnyObject(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._anyObject.size()) {
            // Message shows the valid range; for an empty list it reads [0..-1].
            throw new IndexOutOfBoundsException("getAnyObject: Index value '"
                    + index + "' not in range [0.."
                    + (this._anyObject.size() - 1) + "]");
        }

        return (java.lang.Object) _anyObject.get(index);
    }

    /**
     * Method getAnyObject.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getAnyObject() {
        // Returns a new Object array each call; empty list gives a zero-length array.
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._anyObject
                .toArray(array);
    }

    /**
     * Method getAnyObjectCount.
     * 
     * @return the size of this collection
     */
    public int getAnyObjectCount() {
        return this._anyObject.size();
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'content'.
     */
    public java.lang.String getContent() {
        return this._content;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns a validation failure into false; other exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateAnyObject.
     * 
     * @return an Iterator over all Object elements
     */
    public java.util.Iterator<? extends Object> iterateAnyObject() {
        return this._anyObject.iterator();
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAllAnyObject.
     */
    public void removeAllAnyObject() {
        this._anyObject.clear();
    }

    /**
     * Method removeAnyObject.
     * 
     * @param vAny
     * @return true if the object was removed from the collection.
     */
    public boolean removeAnyObject(final java.lang.Object vAny) {
        // Removes the first element equal to vAny by equals.
        boolean removed = _anyObject.remove(vAny);
        return removed;
    }

    /**
     * Method removeAnyObjectAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public java.lang.Object removeAnyObjectAt(final int index) {
        // Later elements shift down by one; a bad index throws from the list.
        java.lang.Object obj = this._anyObject.remove(index);
        return obj;
    }

    /**
     * Method setAnyObject.
     * 
     * @param index
     * @param vAny
     */
    public void setAnyObject(final int index, final java.lang.Object vAny)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._anyObject.size()) {
            throw new IndexOutOfBoundsException("setAnyObject: Index value '"
                    + index + "' not in range [0.."
                    + (this._anyObject.size() - 1) + "]");
        }

        // Replaces in place and keeps the list size.
        this._anyObject.set(index, vAny);
    }

    /**
     * Method setAnyObject.
     * 
     * @param anyObjectArray
     */
    public void setAnyObject(final java.lang.Object[] anyObjectArray) {
        // -- copy array
        _anyObject.clear();
        // A null array throws after the list is already cleared, leaving it empty.
        for (int i = 0; i < anyObjectArray.length; i++) {
            this._anyObject.add(anyObjectArray[i]);
        }
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content
     *            the value of field 'content'.
     */
    public void setContent(final java.lang.String content) {
        // Null is stored as given, replacing the empty default.
        this._content = content;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled object.
     */
    public static com.brinono.cgate.tag.model.ContentType unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML.
        return (com.brinono.cgate.tag.model.ContentType) Unmarshaller
                .unmarshal(com.brinono.cgate.tag.model.ContentType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
