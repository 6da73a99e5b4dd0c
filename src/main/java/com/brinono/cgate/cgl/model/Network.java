package com.brinono.cgate.cgl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A CGL network: its address and name, the route of bridge steps from the local network, and its
 * applications. Both lists are live, so callers add to them directly.
 */
public class Network
{
  private int address;
  private String name;
  /**
   * Route and applications are never reassigned, so both getters always return the same non-null
   * lists, empty until filled.
   */
  private List<Integer> route = new ArrayList<Integer>();
  private List<Application> applications = new ArrayList<Application>();
  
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
  
  public List<Integer> getRoute()
  {
    return this.route;
  }
  
  public List<Application> getApplications()
  {
    return this.applications;
  }
}
