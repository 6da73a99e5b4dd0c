package com.brinono.cgate.tag.model;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 *         This tag describes the config section of the project file entity.
 */
public class ConfigType extends OIDType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _application;

    /**
     * The properties of this config section.
     */
    private java.util.List<Property> _propertyList;

    // -----------/
    // - Methods -/
    // -----------/

    public ConfigType() {
        // The list is created eagerly so accessors never see null; _application stays null until
        // set.
        this._propertyList = new ArrayList<Property>();
    }

    /**
     * Method addProperty.
     * 
     * @param vProperty
     */
    public void addProperty(final Property vProperty)
            throws IndexOutOfBoundsException {
        // Properties have no size cap; duplicates are kept.
        this._propertyList.add(vProperty);
    }

    /**
     * Method addProperty.
     * 
     * @param index
     * @param vProperty
     */
    public void addProperty(final int index, final Property vProperty)
            throws IndexOutOfBoundsException {
        // Index must be in 0..size inclusive; later properties shift up by one.
        this._propertyList.add(index, vProperty);
    }

    /**
     * Method enumerateProperty.
     * 
     * @return an Enumeration over all Property elements
     */
    public java.util.Enumeration<? extends Property> enumerateProperty() {
        return java.util.Collections.enumeration(this._propertyList);
    }

    /**
     * Method getApplication.
     * 
     * @return the value of field 'application'.
     */
    public java.lang.String getApplication() {
        // May be null when no application was set.
        return this._application;
    }

    /**
     * Method getProperty.
     * 
     * @param index
     * @return the value of the Property at the given index
     */
    public Property getProperty(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._propertyList.size()) {
            // Message shows the valid range; for an empty list it reads [0..-1].
            throw new IndexOutOfBoundsException("getProperty: Index value '"
                    + index + "' not in range [0.."
                    + (this._propertyList.size() - 1) + "]");
        }

        return (Property) _propertyList.get(index);
    }

    /**
     * Method getProperty.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public Property[] getProperty() {
        // A zero-length array lets toArray allocate a typed copy of the list size; an empty list
        // gives an empty array.
        Property[] array = new Property[0];
        return (Property[]) this._propertyList
                .toArray(array);
    }

    /**
     * Method getPropertyCount.
     * 
     * @return the size of this collection
     */
    public int getPropertyCount() {
        return this._propertyList.size();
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
     * Method iterateProperty.
     * 
     * @return an Iterator over all Property elements
     */
    public java.util.Iterator<? extends Property> iterateProperty() {
        // The iterator is live; its remove changes this config's properties.
        return this._propertyList.iterator();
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
     * Method removeAllProperty.
     */
    public void removeAllProperty() {
        this._propertyList.clear();
    }

    /**
     * Method removeProperty.
     * 
     * @param vProperty
     * @return true if the object was removed from the collection.
     */
    public boolean removeProperty(final Property vProperty) {
        // Removes only the first equal property; returns false when none matches.
        boolean removed = _propertyList.remove(vProperty);
        return removed;
    }

    /**
     * Method removePropertyAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Property removePropertyAt(final int index) {
        // Later properties shift down by one; a bad index throws from the list.
        java.lang.Object obj = this._propertyList.remove(index);
        return (Property) obj;
    }

    /**
     * Method setApplication.
     * 
     * @param application
     *            the value of field 'application'.
     */
    public void setApplication(final java.lang.String application) {
        this._application = application;
    }

    /**
     * Method setProperty.
     * 
     * @param index
     * @param vProperty
     */
    public void setProperty(final int index, final Property vProperty)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._propertyList.size()) {
            throw new IndexOutOfBoundsException("setProperty: Index value '"
                    + index + "' not in range [0.."
                    + (this._propertyList.size() - 1) + "]");
        }

        // Replaces in place and keeps the list size.
        this._propertyList.set(index, vProperty);
    }

    /**
     * Method setProperty.
     * 
     * @param propertyArray
     */
    public void setProperty(final Property[] propertyArray) {
        // -- copy array
        _propertyList.clear();
        // A null array throws after the list is already cleared, leaving it empty.
        for (int i = 0; i < propertyArray.length; i++) {
            this._propertyList.add(propertyArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled object.
     */
    public static com.brinono.cgate.tag.model.ConfigType unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML.
        return (com.brinono.cgate.tag.model.ConfigType) Unmarshaller
                .unmarshal(com.brinono.cgate.tag.model.ConfigType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
