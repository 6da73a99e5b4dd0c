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
 * Castor element for one stored unit parameter: the parameter name and its value as text.
 * Both start null. A unit keeps its whole parameter set as a list of these.
 */
public class PP extends DeepCopyableTagNode implements java.io.Serializable
{
    /**
     * Null until set; nothing here stops two parameters in one unit from sharing a name.
     */
    private java.lang.String _name;
    /**
     * The formatted parameter value; not parsed or checked here.
     */
    private java.lang.String _value;

    public PP()
    {
        super();
    }

    public java.lang.String getName()
    {
        return this._name;
    }

    public void setName(java.lang.String name)
    {
        // Accepts null and any text; the name is not checked.
        this._name = name;
    }

    public java.lang.String getValue()
    {
        return this._value;
    }

    public void setValue(java.lang.String value)
    {
        // Accepts null; the text is stored exactly as given.
        this._value = value;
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
        // Writes name and value as XML; the declared ValidationException covers a node that fails
        // validation while being written.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one PP element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static PP unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (PP) Unmarshaller.unmarshal(PP.class, reader);
    }

    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates against the PP descriptor; isValid turns a failure here into false.
        validator.validate(this);
    }
}
