/*
 * Stores one name and value pair as strings on top of OIDType, and reads or writes it as XML
 * through Castor.
 */
package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class PropertyType extends com.brinono.cgate.tag.model.OIDType implements java.io.Serializable
{
  /**
   * Both fields start null, and the setters store whatever they get, including null or empty
   * strings, without checking.
   */
  private String _name;
  private String _value;

  public PropertyType()
  {
    super();
  }

  public String getName()
  {
    return this._name;
  }

  public String getValue()
  {
    return this._value;
  }

  /**
   * Reports validate's outcome as a boolean, hiding the ValidationException message.
   */
  @Override
  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex)
    {
      return false;
    }
    return true;
  }

  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public void setName(String name)
  {
    this._name = name;
  }

  public void setValue(String value)
  {
    this._value = value;
  }

  /**
   * Parses XML from the reader into a new PropertyType; the cast is needed because Castor returns
   * Object.
   */
  public static com.brinono.cgate.tag.model.PropertyType unmarshal(java.io.Reader in) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (com.brinono.cgate.tag.model.PropertyType) Unmarshaller.unmarshal(com.brinono.cgate.tag.model.PropertyType.class, in);
  }

  @Override
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }
}
