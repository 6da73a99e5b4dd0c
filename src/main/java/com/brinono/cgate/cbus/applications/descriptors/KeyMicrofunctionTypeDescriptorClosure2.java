package com.brinono.cgate.cbus.applications.descriptors;

import com.brinono.cgate.cbus.applications.KeyMicrofunctionType;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of KeyMicrofunctionTypeDescriptor for the Function element (_function),
 * bound to KeyMicrofunctionType.getFunction/setFunction. Strings are immutable, so newInstance
 * returns null and Castor supplies the value.
 */
public class KeyMicrofunctionTypeDescriptorClosure2 extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public KeyMicrofunctionTypeDescriptorClosure2(final KeyMicrofunctionTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        // A wrong object type throws ClassCastException here unwrapped, unlike setValue and
        // resetValue.
        KeyMicrofunctionType target = (KeyMicrofunctionType) object;
        return target.getFunction();
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            KeyMicrofunctionType target = (KeyMicrofunctionType) object;
            // Any failure, including a wrong object or value type, becomes IllegalStateException
            // carrying only the text, not the cause.
            target.setFunction((java.lang.String) value);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            KeyMicrofunctionType target = (KeyMicrofunctionType) object;
            // Resetting leaves Function null, so the object fails validation until a new function
            // is set.
            target.setFunction(null);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        return null;
    }
}
