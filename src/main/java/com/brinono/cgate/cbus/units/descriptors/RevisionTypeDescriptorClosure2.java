package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.RevisionType;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of RevisionTypeDescriptor for the MinVersion element (_minVersion), bound
 * to RevisionType.getMinVersion/setMinVersion. Strings are immutable, so newInstance returns null
 * and Castor supplies the value.
 */
public class RevisionTypeDescriptorClosure2 extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public RevisionTypeDescriptorClosure2(final RevisionTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        // The cast is outside the try, so a wrong target type escapes as a ClassCastException.
        RevisionType target = (RevisionType) object;
        return target.getMinVersion();
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            RevisionType target = (RevisionType) object;
            // Null clears the minimum version; a non-String value fails the cast and is rethrown
            // below.
            target.setMinVersion((java.lang.String) value);
        } catch (java.lang.Exception ex) {
            // The wrapping keeps only ex.toString(), so the original stack trace is lost.
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            RevisionType target = (RevisionType) object;
            // Reset gives the same state as setValue with null.
            target.setMinVersion(null);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        return null;
    }
}
