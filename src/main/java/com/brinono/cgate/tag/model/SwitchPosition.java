package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

/**
 * Castor element for the optional switch position of an input. No member of it is used by
 * the gateway; it is kept so the node survives reading and copying.
 */
public class SwitchPosition extends DeepCopyableTagNode implements java.io.Serializable
{
    public SwitchPosition()
    {
        // There are no fields to set, so a fresh instance is already complete.
        super();
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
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

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        // Writes the element as XML so the node is kept on save; an invalid node can raise
        // ValidationException instead.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one SwitchPosition element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static SwitchPosition unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to SwitchPosition
        // holds.
        return (SwitchPosition) Unmarshaller.unmarshal(SwitchPosition.class, reader);
    }

    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates against the SwitchPosition descriptor; isValid turns a failure into false.
        validator.validate(this);
    }
}
