package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

/**
 *         This tag contains the custom properties of a C-Bus
 *         database entity.
 */
public class CustomPropertiesType extends DeepCopyableTagNode
        implements
            java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * The custom properties of a C-Bus database entity.
     */
    private java.util.List<CustomProperty> _customPropertyList;

    // -----------/
    // - Methods -/
    // -----------/

    public CustomPropertiesType() {
        // The list is created eagerly so accessors never see null.
        this._customPropertyList = new java.util.ArrayList<CustomProperty>();
    }

    /**
     * Method addCustomProperty.
     * 
     * @param vCustomProperty
     */
    public void addCustomProperty(final CustomProperty vCustomProperty)
            throws IndexOutOfBoundsException {
        // No size cap; duplicate properties are kept.
        this._customPropertyList.add(vCustomProperty);
    }

    /**
     * Method addCustomProperty.
     * 
     * @param index
     * @param vCustomProperty
     */
    public void addCustomProperty(final int index,
            final CustomProperty vCustomProperty)
            throws IndexOutOfBoundsException {
        // Index must be in 0..size inclusive; later entries shift up by one.
        this._customPropertyList.add(index, vCustomProperty);
    }

    /**
     * Method enumerateCustomProperty.
     * 
     * @return an Enumeration over all CustomProperty elements
     */
    public java.util.Enumeration<? extends CustomProperty> enumerateCustomProperty() {
        return java.util.Collections.enumeration(this._customPropertyList);
    }

    /**
     * Method getCustomProperty.
     * 
     * @param index
     * @return the value of the CustomProperty at the given index
     */
    public CustomProperty getCustomProperty(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._customPropertyList.size()) {
            // Message shows the valid range; for an empty list it reads [0..-1].
            throw new IndexOutOfBoundsException("getCustomProperty: Index value '"
                    + index
                    + "' not in range [0.."
                    + (_customPropertyList.size() - 1) + "]");
        }

        return (CustomProperty) _customPropertyList
                .get(index);
    }

    /**
     * Method getCustomProperty.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public CustomProperty[] getCustomProperty() {
        // A zero-length array lets toArray allocate a typed copy of the list size.
        CustomProperty[] array = new CustomProperty[0];
        return (CustomProperty[]) this._customPropertyList
                .toArray(array);
    }

    /**
     * Method getCustomPropertyCount.
     * 
     * @return the size of this collection
     */
    public int getCustomPropertyCount() {
        return this._customPropertyList.size();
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
     * Method iterateCustomProperty.
     * 
     * @return an Iterator over all CustomProperty elements
     */
    public java.util.Iterator<? extends CustomProperty> iterateCustomProperty() {
        // The iterator is live; its remove changes this list.
        return this._customPropertyList.iterator();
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
     * Method removeAllCustomProperty.
     */
    public void removeAllCustomProperty() {
        this._customPropertyList.clear();
    }

    /**
     * Method removeCustomProperty.
     * 
     * @param vCustomProperty
     * @return true if the object was removed from the collection.
     */
    public boolean removeCustomProperty(final CustomProperty vCustomProperty) {
        // Removes only the first equal entry; returns false when none matches.
        boolean removed = _customPropertyList.remove(vCustomProperty);
        return removed;
    }

    /**
     * Method removeCustomPropertyAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public CustomProperty removeCustomPropertyAt(final int index) {
        // Later entries shift down by one; a bad index throws from the list.
        java.lang.Object obj = this._customPropertyList.remove(index);
        return (CustomProperty) obj;
    }

    /**
     * Method setCustomProperty.
     * 
     * @param index
     * @param vCustomProperty
     */
    public void setCustomProperty(final int index,
            final CustomProperty vCustomProperty)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._customPropertyList.size()) {
            throw new IndexOutOfBoundsException("setCustomProperty: Index value '"
                    + index
                    + "' not in range [0.."
                    + (_customPropertyList.size() - 1) + "]");
        }

        // Replaces in place and keeps the list size.
        this._customPropertyList.set(index, vCustomProperty);
    }

    /**
     * Method setCustomProperty.
     * 
     * @param customPropertyArray
     */
    public void setCustomProperty(final CustomProperty[] customPropertyArray) {
        // -- copy array
        _customPropertyList.clear();
        // A null array throws after the list is already cleared, leaving it empty.
        for (int i = 0; i < customPropertyArray.length; i++) {
            this._customPropertyList.add(customPropertyArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled object.
     */
    public static com.brinono.cgate.tag.model.CustomPropertiesType unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML.
        return (com.brinono.cgate.tag.model.CustomPropertiesType) Unmarshaller
                .unmarshal(com.brinono.cgate.tag.model.CustomPropertiesType.class,
                        reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
