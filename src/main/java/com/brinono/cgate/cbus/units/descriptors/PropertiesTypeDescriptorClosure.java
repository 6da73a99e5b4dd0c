package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.PropertiesType;
import com.brinono.cgate.cbus.units.Property;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of PropertiesTypeDescriptor for the repeated Property element
 * (_propertyList), bound to PropertiesType.getProperty/addProperty. Each value read is appended;
 * getValue returns the whole list as an array and resetValue empties it.
 */
public class PropertiesTypeDescriptorClosure extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public PropertiesTypeDescriptorClosure(final PropertiesTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        // The cast sits outside any try, so a wrong target type escapes getValue as a
        // ClassCastException, not an IllegalStateException.
        PropertiesType target = (PropertiesType) object;
        return target.getProperty();
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            PropertiesType target = (PropertiesType) object;
            // The list is not cleared first, so reading again without resetValue keeps the earlier
            // properties.
            target.addProperty((Property) value);
        } catch (java.lang.Exception ex) {
            // Any failure, including a value that is not a Property, becomes an
            // IllegalStateException holding only the message text, with no cause attached.
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            PropertiesType target = (PropertiesType) object;
            target.removeAllProperty();
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        // Each Property element gets a new, empty Property for Castor to fill.
        return new Property();
    }
}
