/*
 * Holds a language's identifier and tag value strings on top of the OID base and binds them to XML
 * through Castor. Both strings start null and change only through their setters.
 */
package com.brinono.cgate.tag.model;

import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class LanguageType extends OIDType implements java.io.Serializable
{
    private java.lang.String _ID;
    private java.lang.String _tagValue;

    public LanguageType()
    {
        super();
    }

    public java.lang.String getID()
    {
        return this._ID;
    }

    public java.lang.String getTagValue()
    {
        return this._tagValue;
    }

    @Override
    public boolean isValid()
    {
        // Turns the validation result into a boolean: a ValidationException gives false, success
        // gives true.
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
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setID(java.lang.String ID)
    {
        this._ID = ID;
    }

    public void setTagValue(java.lang.String tagValue)
    {
        this._tagValue = tagValue;
    }

    public static LanguageType unmarshal(java.io.Reader reader) throws MarshalException, ValidationException
    {
        // Castor creates a LanguageType from the XML on the reader and fills its fields. Invalid
        // or unreadable input raises ValidationException or MarshalException.
        return (LanguageType) Unmarshaller.unmarshal(LanguageType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
