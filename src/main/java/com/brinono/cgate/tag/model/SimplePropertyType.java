/*
 * Carries a name and value string pair like PropertyType, but extends DeepCopyableTagNode instead,
 * and converts to and from XML through Castor.
 */
package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

public class SimplePropertyType extends DeepCopyableTagNode implements java.io.Serializable
{
  /**
   * Both fields start null; the setters store any string, including null, without checks.
   */
  private String _name;
  private String _value;

  public SimplePropertyType()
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
   * Reduces validate's exception to true or false, so the failure reason is lost.
   */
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
   * Builds a new instance from the XML in the reader; the cast is needed because Castor returns
   * Object.
   */
  public static com.brinono.cgate.tag.model.SimplePropertyType unmarshal(java.io.Reader in) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (com.brinono.cgate.tag.model.SimplePropertyType) Unmarshaller.unmarshal(com.brinono.cgate.tag.model.SimplePropertyType.class, in);
  }

  /**
   * Uses a fresh Castor Validator on each call to check this object.
   */
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }
}
