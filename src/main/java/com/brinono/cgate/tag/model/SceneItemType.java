/*
 * Describes one scene item by an address string and three decimal settings (raw level, percent
 * level and ramp time), and moves them to and from XML through Castor. The class only stores
 * values, and no rule tying the two level fields together is enforced here.
 */
package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class SceneItemType extends com.brinono.cgate.tag.model.OIDType implements java.io.Serializable
{
  private String _address;
  /**
   * BigDecimal holds decimal values without binary rounding, so 0.1 stays exactly 0.1. Each field
   * is null until set, and nothing stops both levels from being set at once.
   */
  private java.math.BigDecimal _rawLevel;
  private java.math.BigDecimal _percentLevel;
  private java.math.BigDecimal _rampTime;

  public SceneItemType()
  {
    super();
  }

  public String getAddress()
  {
    return this._address;
  }

  public java.math.BigDecimal getPercentLevel()
  {
    return this._percentLevel;
  }

  public java.math.BigDecimal getRampTime()
  {
    return this._rampTime;
  }

  public java.math.BigDecimal getRawLevel()
  {
    return this._rawLevel;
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

  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public void setAddress(String address)
  {
    this._address = address;
  }

  public void setPercentLevel(java.math.BigDecimal percentLevel)
  {
    this._percentLevel = percentLevel;
  }

  public void setRampTime(java.math.BigDecimal rampTime)
  {
    this._rampTime = rampTime;
  }

  public void setRawLevel(java.math.BigDecimal rawLevel)
  {
    this._rawLevel = rawLevel;
  }

  /**
   * Creates a new item from the XML in the reader; the cast is needed because Unmarshaller returns
   * Object.
   */
  public static com.brinono.cgate.tag.model.SceneItemType unmarshal(java.io.Reader in) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (com.brinono.cgate.tag.model.SceneItemType) Unmarshaller.unmarshal(com.brinono.cgate.tag.model.SceneItemType.class, in);
  }

  @Override
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }
}
