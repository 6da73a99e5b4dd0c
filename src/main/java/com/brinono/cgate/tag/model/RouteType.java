/*
 * Records a route between two string addresses, with a provider and a description, as a plain bean
 * that Castor marshals to XML and unmarshals back. Setters and getters only store and return
 * fields, and validation is left to Castor's Validator.
 */
package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RouteType extends com.brinono.cgate.tag.model.OIDType implements java.io.Serializable
{
  /**
   * All four fields start null and accept any string; no format check ties fromAddress or
   * toAddress to each other or to the provider.
   */
  private String _provider;
  private String _fromAddress;
  private String _toAddress;
  private String _description;

  public RouteType()
  {
    super();
  }

  public String getDescription()
  {
    return this._description;
  }

  public String getFromAddress()
  {
    return this._fromAddress;
  }

  public String getProvider()
  {
    return this._provider;
  }

  public String getToAddress()
  {
    return this._toAddress;
  }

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

  /**
   * Writes this route as XML; the declared ValidationException lets Castor reject an invalid route
   * while marshalling.
   */
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  public void setFromAddress(String fromAddress)
  {
    this._fromAddress = fromAddress;
  }

  public void setProvider(String provider)
  {
    this._provider = provider;
  }

  public void setToAddress(String toAddress)
  {
    this._toAddress = toAddress;
  }

  public static com.brinono.cgate.tag.model.RouteType unmarshal(java.io.Reader in) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (com.brinono.cgate.tag.model.RouteType) Unmarshaller.unmarshal(com.brinono.cgate.tag.model.RouteType.class, in);
  }

  /**
   * Builds a fresh Validator on each call. isValid relies on this method and reports only whether
   * it threw.
   */
  @Override
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }
}
