package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor element attached to a tagged entity to place it in a location tree. Only the OID is
 * modelled here; the database indexes it by that OID.
 */
public class LocationReference extends OIDType implements java.io.Serializable
{
    public LocationReference()
    {
        // Has no fields of its own; the OID and everything else come from OIDType.
        super();
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
    @Override
    public boolean isValid()
    {
        try
        {
            // Exceptions other than ValidationException pass through to the caller.
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one LocationReference element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static LocationReference unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (LocationReference) Unmarshaller.unmarshal(LocationReference.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is created on each call, so no state is kept between validations.
        validator.validate(this);
    }
}
