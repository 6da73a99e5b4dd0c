package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.FirmwareRevisionsType;
import com.brinono.cgate.cbus.units.Revision;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler of FirmwareRevisionsTypeDescriptor for the repeated Revision element
 * (_revisionList), bound to FirmwareRevisionsType.getRevision/addRevision. Each value read is
 * appended; getValue returns the whole list as an array and resetValue empties it.
 */
public class FirmwareRevisionsTypeDescriptorClosure extends XMLFieldHandler<Object> {

    /**
     * @param descriptor the owning descriptor (the enclosing instance of the original anonymous
     *        handler); it is not used.
     */
    public FirmwareRevisionsTypeDescriptorClosure(final FirmwareRevisionsTypeDescriptor descriptor) {
        super();
    }

    @Override
    public Object getValue(final Object object) throws IllegalStateException {
        FirmwareRevisionsType target = (FirmwareRevisionsType) object;
        // The object must be a FirmwareRevisionsType; anything else raises ClassCastException
        // unwrapped.
        return target.getRevision();
    }

    @Override
    public void setValue(final Object object, final Object value)
            throws IllegalStateException, IllegalArgumentException {
        try {
            FirmwareRevisionsType target = (FirmwareRevisionsType) object;
            // Each call adds one Revision. A wrong type becomes an IllegalStateException holding
            // only ex.toString(), without the original stack trace.
            target.addRevision((Revision) value);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
        try {
            FirmwareRevisionsType target = (FirmwareRevisionsType) object;
            // Empties the revision list, so the next setValue calls start from none.
            target.removeAllRevision();
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    @Override
    public Object newInstance(final Object parent) {
        // The parent is ignored. Every call returns a fresh, empty Revision.
        return new Revision();
    }
}
