/*
 * Holds a level tag's value string and its tags object on the tagged-entity base, bound to XML
 * through Castor. Both fields start null and are set only by their setters.
 */
package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class LevelTagType extends TaggedCBusEntityType implements java.io.Serializable
{
    private java.lang.String _value;
    private TagsDLT _tagsDLT;

    public LevelTagType()
    {
        super();
    }

    public TagsDLT getTagsDLT()
    {
        return this._tagsDLT;
    }

    public java.lang.String getValue()
    {
        return this._value;
    }

    @Override
    public boolean isValid()
    {
        // validate's ValidationException is mapped to false; other exceptions propagate.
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
        // Writes this object as XML to the writer with Castor's static marshaller. It can raise
        // MarshalException on output failure or ValidationException when the object does not
        // validate.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setTagsDLT(TagsDLT tagsDLT)
    {
        this._tagsDLT = tagsDLT;
    }

    public void setValue(java.lang.String value)
    {
        this._value = value;
    }

    public static LevelTagType unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // Castor builds a new LevelTagType from the reader's XML.
        return (LevelTagType) Unmarshaller.unmarshal(LevelTagType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
