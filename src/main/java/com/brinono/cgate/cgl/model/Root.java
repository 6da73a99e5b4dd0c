package com.brinono.cgate.cgl.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Top of a CGL tree as read and written by Jackson: version and creator details, the local network
 * address and the exported networks. The networks list is live, so callers add to it directly.
 */
public class Root
{
  private String cglVersion;
  private String createdBy;
  /**
   * The Date is stored and handed out as is, so changing it afterwards also changes this root.
   */
  private Date createdTime;
  private int localNetwork;
  /**
   * Never reassigned, so getNetworks always returns this same non-null list.
   */
  private List<Network> networks = new ArrayList<Network>();
  
  public String getCglVersion()
  {
    return this.cglVersion;
  }
  
  public void setCglVersion(String cglVersion)
  {
    this.cglVersion = cglVersion;
  }
  
  public String getCreatedBy()
  {
    return this.createdBy;
  }
  
  public void setCreatedBy(String createdBy)
  {
    this.createdBy = createdBy;
  }
  
  public Date getCreatedTime()
  {
    return this.createdTime;
  }
  
  public void setCreatedTime(Date createdTime)
  {
    this.createdTime = createdTime;
  }
  
  public int getLocalNetwork()
  {
    return this.localNetwork;
  }
  
  public void setLocalNetwork(int localNetwork)
  {
    this.localNetwork = localNetwork;
  }
  
  public List<Network> getNetworks()
  {
    return this.networks;
  }
}
