package com.brinono.cgate.cgl.model;

/**
 * A CGL level: a named value of a group, identified by its address.
 */
public class Level
{
  /**
   * Until set, the address is 0 and the name is null.
   */
  private int address;
  private String name;
  
  public int getAddress()
  {
    return this.address;
  }
  
  public void setAddress(int address)
  {
    this.address = address;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
}
