package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.RevisionType;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of RevisionTypeDescriptor for the optional IsReleased element
 * (_isReleased), bound to RevisionType.getIsReleased/setIsReleased. An unset flag reads as null,
 * and a null value clears it through deleteIsReleased.
 */
public class RevisionTypeDescriptorClosure9 extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public RevisionTypeDescriptorClosure9(final RevisionTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        RevisionType target = (RevisionType) object;
        // The boolean getter cannot report an unset flag, so this check keeps unset (null) apart
        // from false.
        if (!target.hasIsReleased()) {
            return null;
        }
        // Returns the shared Boolean constants rather than a new object.
        return (target.getIsReleased() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            RevisionType target = (RevisionType) object;
            // if null, use delete method for optional primitives
            if (value == null) {
                target.deleteIsReleased();
                return;
            }
            // A value that is not a Boolean fails the cast and is rethrown below as an
            // IllegalStateException, without the original cause.
            target.setIsReleased(((java.lang.Boolean) value).booleanValue());
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            RevisionType target = (RevisionType) object;
            // Reset deletes the flag, returning it to unset rather than false.
            target.deleteIsReleased();
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        return null;
    }
}
