/*
 * Models an input unit whose blocks each send to one group address under either a primary or a
 * secondary application. readGroupAddresses reads groupCount addresses from parameter 80 and a
 * one-byte application mask from parameter 69. It passes each block's address and mask bit to
 * setBlockState, which swaps the block's group binding, calling onUnitRemoved on the old group and
 * onUnitAdded on the new one. Two string properties render the bound groups and the per-block
 * flags as comma-separated lists.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.SysEvent;

import unnamed.AccessToken;
import unnamed.CBusApplication;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class CBusNeoInputUnit
  extends CBus2InputUnit
{
  public CBusNeoInputUnit(CBusNetwork paramCBusNetwork, int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramCBusNetwork, paramInt1, paramString1, paramString2, paramInt2, paramInt3, paramInt4);
    
    // blockGroupsProperty comes from a field initializer that has already run at this point.
    // blockApplicationsProperty has no initializer, so both constructors create it below.
    this.properties.register(this.blockGroupsProperty);
    this.blockApplicationsProperty = new StringParameter("BlockApplications", "Flags indicating primary (0) or secondary (1) application on block", 2, 8, new ParameterCallback()
    {
      @Override
      public final void onRead()
      {
        blockApplicationsProperty.value = getBlockFlagsText();
      }
    }, "");
    this.properties.register(this.blockApplicationsProperty);
  }
  
  public CBusNeoInputUnit(int paramInt, CBusNetwork paramCBusNetwork)
  {
    super(paramInt, paramCBusNetwork);
    
    this.properties.register(this.blockGroupsProperty);
    this.blockApplicationsProperty = new StringParameter("BlockApplications", "Flags indicating primary (0) or secondary (1) application on block", 2, 8, new ParameterCallback()
    {
      @Override
      public final void onRead()
      {
        blockApplicationsProperty.value = getBlockFlagsText();
      }
    }, "");
    this.properties.register(this.blockApplicationsProperty);
  }
  
  /**
   * Fixed at 16 entries, so groupCount above 16 would index past the end in setBlockState.
   */
  boolean[] blockFlags = new boolean[16];
  
  @Override
  final boolean readGroupAddresses(AccessToken paramAccessToken)
  {
    int[] arrayOfInt1 = null;
    int[] arrayOfInt2 = null;
    
    // A failed address read returns false without logging; only the mask failure below is logged.
    if ((arrayOfInt1 = readCachedValues(paramAccessToken, 80, groupCount)) == null) {
      return false;
    }
    if (((arrayOfInt2 = readCachedValues(paramAccessToken, 69, 1)) == null) || (arrayOfInt2.length != 1))
    {
      SysEvent.log(8, 783, network.signature, "Can not read application mask for unit:" + Integer.toString(unitAddress));
      return false;
    }
    // one bit per block, lowest bit first; a set bit selects the secondary application
    int i = arrayOfInt2[0] & 0xFF;
    // Example: mask 0x05 with four blocks yields bits 1, 0, 1, 0, so blocks 0 and 2 use the
    // secondary application. The mask holds only 8 bits, so blocks from index 8 on always see 0.
    for (int j = 0; j < groupCount; j++)
    {
      int k = i & 0x1;
      setBlockState(j, arrayOfInt1[j], k == 1);
      i >>= 1;
    }
    return true;
  }
  
  private void setBlockState(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    // groupsChanged is set when the group address or the flag differs, so forceUpdate alone never
    // rebinds the group. The previous flag is kept before the new one is written, so the flag tests
    // that follow see the old value.
    this.groupsChanged = false;
    boolean bool = this.blockFlags[paramInt1];
    this.blockFlags[paramInt1] = paramBoolean;
    // Example: a block on group 10 that was secondary and now reads group 10 as primary has bool
    // true, so the group is rebound under the primary application.
    if (!paramBoolean)
    {
      if ((this.groupAddresses[paramInt1] != paramInt2) || (this.forceUpdate == true) || (bool == true))
      {
        this.groupsChanged |= (this.groupAddresses[paramInt1] != paramInt2) || bool;
        if (this.groupsChanged == true)
        {
          // The previous group gets onUnitRemoved before the slot is cleared. onUnitAdded is sent
          // only when a lighting group was found.
          if (this.groupBindings[paramInt1] != null) {
            this.groupBindings[paramInt1].onUnitRemoved(this);
          }
          this.groupBindings[paramInt1] = null;
          markConfigChanged();
          // The new address is stored even when no group is found, so a later call with the same
          // address and flag changes nothing.
          this.groupAddresses[paramInt1] = paramInt2;
          this.blockFlags[paramInt1] = false;
          // applicationIds[0] is the primary application, and [1] the secondary below. A
          // non-lighting application leaves the slot empty.
          CBusApplication localCBusApplication = network.getApplication(this.applications[0], true);
          if ((localCBusApplication instanceof CBusLightingApplication))
          {
            CBusLightingApplication localCBusLightingApplication = (CBusLightingApplication)localCBusApplication;
            this.groupBindings[paramInt1] = localCBusLightingApplication.getGroup(paramInt2);
          }
          if (this.groupBindings[paramInt1] != null) {
            this.groupBindings[paramInt1].onUnitAdded(this);
          }
        }
      }
    }
    else if ((this.groupAddresses[paramInt1] != paramInt2) || (this.forceUpdate == true) || (bool != true))
    {
      this.groupsChanged |= (this.groupAddresses[paramInt1] != paramInt2) || !bool;
      if (this.groupsChanged == true)
      {
        if (this.groupBindings[paramInt1] != null) {
          this.groupBindings[paramInt1].onUnitRemoved(this);
        }
        this.groupBindings[paramInt1] = null;
        markConfigChanged();
        this.groupAddresses[paramInt1] = paramInt2;
        this.blockFlags[paramInt1] = true;
        CBusApplication localCBusApplication = network.getApplication(this.applications[1], true);
        if ((localCBusApplication instanceof CBusLightingApplication))
        {
          CBusLightingApplication localCBusLightingApplication = (CBusLightingApplication)localCBusApplication;
          this.groupBindings[paramInt1] = localCBusLightingApplication.getGroup(paramInt2);
        }
        if (this.groupBindings[paramInt1] != null) {
          this.groupBindings[paramInt1].onUnitAdded(this);
        }
      }
    }
  }
  
  StringParameter blockGroupsProperty = new StringParameter("BlockGroups", "List of groups belonging to blocks", 2, 8, new ParameterCallback()
  {
    @Override
    public final void onRead()
    {
      String str = getApplicationsText();
      
      blockGroupsProperty.value = str;
    }
  }, "");
  
  /**
   * Lists each block's bound group address in block order, with 255 for an unbound block. Example:
   * groups 12 and 40 and an unbound third block give 12,40,255.
   */
  private String getApplicationsText()
  {
    String str = "";
    for (int i = 0; i < groupCount; i++)
    {
      // str is still the initial empty literal until the first entry is appended, so the comma
      // goes before every entry except the first.
      if (str != "") {
        str = str + ",";
      }
      if (groupBindings[i] != null) {
        str = str + Integer.toString(groupBindings[i].getAddress());
      } else {
        str = str + "255";
      }
    }
    return str;
  }
  
  StringParameter blockApplicationsProperty;
  /**
   * Produces one 0 or 1 per block, e.g. 0,1,0 when only the second block uses the secondary
   * application.
   */
  private String getBlockFlagsText()
  {
    String str = "";
    for (int i = 0; i < groupCount; i++)
    {
      if (str != "") {
        str = str + ",";
      }
      str = str + (this.blockFlags[i] ? "1" : "0");
    }
    return str;
  }
}
