package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.RevisionType;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of RevisionTypeDescriptor for the optional IsInternal element
 * (_isInternal), bound to RevisionType.getIsInternal/setIsInternal. An unset flag reads as null,
 * and a null value clears it through deleteIsInternal.
 */
public class RevisionTypeDescriptorClosure10 extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public RevisionTypeDescriptorClosure10(final RevisionTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        RevisionType target = (RevisionType) object;
        // The boolean getter cannot report an unset flag, so this check keeps unset (null) apart
        // from false.
        if (!target.hasIsInternal()) {
            return null;
        }
        // Returns the shared Boolean constants rather than a new object.
        return (target.getIsInternal() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            RevisionType target = (RevisionType) object;
            // if null, use delete method for optional primitives
            if (value == null) {
                target.deleteIsInternal();
                return;
            }
            // A value that is not a Boolean fails the cast and is rethrown below as an
            // IllegalStateException, without the original cause.
            target.setIsInternal(((java.lang.Boolean) value).booleanValue());
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            RevisionType target = (RevisionType) object;
            // Reset deletes the flag, returning it to unset rather than false.
            target.deleteIsInternal();
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        return null;
    }
}
