package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.SubUnitsType;
import com.brinono.cgate.cbus.units.Unit;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of SubUnitsTypeDescriptor for the repeated Unit element (_unitList), bound
 * to SubUnitsType.getUnit/addUnit. Each value read is appended; getValue returns the whole list as
 * an array and resetValue empties it.
 */
public class SubUnitsTypeDescriptorClosure extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public SubUnitsTypeDescriptorClosure(final SubUnitsTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        // The cast sits outside any try, so a wrong target type escapes getValue as a
        // ClassCastException.
        SubUnitsType target = (SubUnitsType) object;
        return target.getUnit();
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            SubUnitsType target = (SubUnitsType) object;
            // The list is not cleared first, so reading again without resetValue keeps the earlier
            // units.
            target.addUnit((Unit) value);
        } catch (java.lang.Exception ex) {
            // Any failure, including a value that is not a Unit, becomes an IllegalStateException
            // holding only the message text.
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            SubUnitsType target = (SubUnitsType) object;
            target.removeAllUnit();
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        // Each Unit element gets a new, empty Unit for Castor to fill.
        return new Unit();
    }
}
