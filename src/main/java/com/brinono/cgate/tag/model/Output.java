package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor element for one output of a unit; it carries only the tagged-entity fields
 * (address, tag name, description, display, location references).
 */
public class Output extends TaggedCBusEntityType implements java.io.Serializable
{
    /**
     * Castor creates an Output through this public no-argument constructor while reading.
     */
    public Output()
    {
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
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }

        return true;
    }

    /**
     * Writes this node as XML; the declared ValidationException covers a node that fails
     * validation while being written.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Same output as the Writer form, sent as SAX events to the handler instead of text.
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one Output element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Output unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (Output) Unmarshaller.unmarshal(Output.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates the whole Output, including the inherited address, tag, display and location
        // fields.
        validator.validate(this);
    }
}
