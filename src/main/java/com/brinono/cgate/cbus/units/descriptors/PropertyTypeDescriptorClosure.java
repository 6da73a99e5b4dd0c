package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.PropertyType;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of PropertyTypeDescriptor for the Name element (_name), bound to
 * PropertyType.getName/setName. Strings are immutable, so newInstance returns null and Castor
 * supplies the value.
 */
public class PropertyTypeDescriptorClosure extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public PropertyTypeDescriptorClosure(final PropertyTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        // This cast is not wrapped, so a wrong target type surfaces as a ClassCastException.
        PropertyType target = (PropertyType) object;
        return target.getName();
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            PropertyType target = (PropertyType) object;
            // A null value passes the cast and clears the name; a non-String value fails it and is
            // rethrown below.
            target.setName((java.lang.String) value);
        } catch (java.lang.Exception ex) {
            // Only ex.toString() is kept; the original exception and its stack trace are dropped.
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            PropertyType target = (PropertyType) object;
            target.setName(null);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        return null;
    }
}
