package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor element for a trigger that records a scene. Only the OID is modelled here; the
 * database indexes it by that OID under its scene.
 */
public class RecordTrigger extends OIDType implements java.io.Serializable
{
    public RecordTrigger()
    {
        super();
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
    @Override
    public boolean isValid()
    {
        // Calls this class's own validate, so the check uses the RecordTrigger descriptor, not
        // only the base one.
        try
        {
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
        // Writes this trigger, OID included, as XML; an invalid node can raise ValidationException
        // instead.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one RecordTrigger element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static RecordTrigger unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to RecordTrigger
        // holds.
        return (RecordTrigger) Unmarshaller.unmarshal(RecordTrigger.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates against the RecordTrigger descriptor.
        validator.validate(this);
    }
}
