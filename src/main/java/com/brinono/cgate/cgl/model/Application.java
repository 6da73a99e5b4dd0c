package com.brinono.cgate.cgl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A CGL application: its address, name and type, and its groups. The groups list is live, so
 * callers add to it directly.
 */
public class Application
{
  private int address;
  private String name;
  private int type;
  /**
   * Never reassigned, so getGroups always returns this same non-null list, empty until a caller
   * adds to it.
   */
  private List<Group> groups = new ArrayList<Group>();
  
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
  
  public int getType()
  {
    return this.type;
  }
  
  public void setType(int type)
  {
    this.type = type;
  }
  
  public List<Group> getGroups()
  {
    return this.groups;
  }
}
