package com.brinono.cgate.cgl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A CGL group: its address and name, and its levels. The levels list is live, so callers add to it
 * directly.
 */
public class Group
{
  private int address;
  private String name;
  /**
   * Never reassigned, so getLevels always returns this same non-null list, empty until a caller
   * adds to it.
   */
  private List<Level> levels = new ArrayList<Level>();
  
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
  
  public List<Level> getLevels()
  {
    return this.levels;
  }
}
