/*
 * Models a unit of type code 41 whose parameter values are fetched from the device with chunked
 * read commands and kept in a program block list. readValues issues either memory reads or level
 * reads and returns a complete array or null. readCachedValues either serves a stored block, reads
 * through the inherited readParameters, or reads memory directly, and stores each successful
 * result under block kind 1 and its start address.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.MemoryReadCommand;
import unnamed.ProgramBlockData;
import unnamed.ProgramBlockList;
import unnamed.ReadLevelCommand;

public class CBusNGUnit
  extends CBus2Unit
{
  public CBusNGUnit(CBusNetwork paramCBusNetwork, int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramCBusNetwork, paramInt1, paramString1, paramString2, paramInt2, paramInt3, paramInt4);
  }
  
  public CBusNGUnit(int paramInt, CBusNetwork paramCBusNetwork)
  {
    super(paramInt, paramCBusNetwork);
  }
  
  protected int getTypeCode()
  {
    return 41;
  }
  
  private boolean flag = false;
  
  @Override
  public boolean isReady(AccessToken paramAccessToken)
  {
    // The flag field is never consulted; readiness depends only on checkState.
    boolean bool = true;
    bool &= checkState(paramAccessToken);
    return bool;
  }
  
  /**
   * Returns true for any token, null included, in place of whatever access rule the base class
   * applies.
   */
  @Override
  final boolean checkAccess(AccessToken paramAccessToken)
  {
    return true;
  }
  
  /**
   * Reads paramInt2 consecutive values from address paramInt1, using memory reads when
   * paramBoolean is true and level reads otherwise. Example: 30 values from address 100 are read
   * as 12 at 100, 12 at 112 and 6 at 124, copied to offsets 0, 12 and 24 of the result. If any
   * chunk fails, the method returns null and drops what was already read. A count of 0 returns an
   * empty array.
   */
  @Override
  public final int[] readValues(AccessToken paramAccessToken, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    int[] arrayOfInt1 = null;
    arrayOfInt1 = new int[paramInt2];
    int i = paramInt1;
    int j = 0;
    int m;
    
    // values are read in chunks of at most 12 per command
    for (int k = paramInt2; k > 0; k -= m)
    {
      m = k;
      if (k > 12) {
        m = 12;
      }
      int[] arrayOfInt2 = null;
      if (paramBoolean == true)
      {
        MemoryReadCommand localExtendedPageCommand = new MemoryReadCommand();
        localExtendedPageCommand.token = paramAccessToken;
        localExtendedPageCommand.setNetwork(network);
        localExtendedPageCommand.prepareRead(unitAddress, i, m);
        try
        {
          localExtendedPageCommand.execute();
        }
        catch (CBusCommandException localCBusCommandException2)
        {
          return null;
        }
        if (!localExtendedPageCommand.hasResponse()) {
          return null;
        }
        arrayOfInt2 = localExtendedPageCommand.getData(i, m);
        // The length check protects the copy loop below, which reads the chunk up to index m - 1.
        if ((arrayOfInt2 == null) || (arrayOfInt2.length != m)) {
          return null;
        }
      }
      else
      {
        ReadLevelCommand localReadLevelCommand = new ReadLevelCommand();
        localReadLevelCommand.context = paramAccessToken;
        localReadLevelCommand.setNetwork(network);
        localReadLevelCommand.buildRead(unitAddress, i, m);
        try
        {
          localReadLevelCommand.execute();
        }
        catch (CBusCommandException localCBusCommandException1)
        {
          return null;
        }
        if (!localReadLevelCommand.isSuccessful()) {
          return null;
        }
        arrayOfInt2 = localReadLevelCommand.getValues(i, m);
        if ((arrayOfInt2 == null) || (arrayOfInt2.length != m)) {
          return null;
        }
      }
      for (int n = 0; n < m; n++) {
        arrayOfInt1[(j + n)] = arrayOfInt2[n];
      }
      // i is the device address and j the offset in the result, so the next command starts where
      // this one ended.
      i += m;
      j += m;
    }
    return arrayOfInt1;
  }
  
  @Override
  protected final int[] readCachedValues(AccessToken paramAccessToken, int paramInt1, int paramInt2)
  {
    // The list is created on first use, so the find and add calls below always have a target.
    if (this.programBlocks == null) {
      this.programBlocks = new ProgramBlockList();
    }
    // With network reads on, a block stored for this start address is returned as it was kept, and
    // only a non-null fresh read is cached. With network reads off, memory is read every time and
    // the result is added to the list.
    if (network.useNetworkRead == true)
    {
      ProgramBlockData localProgramBlockData = this.programBlocks.find(1, paramInt1);
      if (localProgramBlockData != null) {
        return localProgramBlockData.values;
      }
      int[] arrayOfInt = readParameters(paramAccessToken, paramInt1, paramInt2);
      if (arrayOfInt != null) {
        this.programBlocks.add(new ProgramBlockData(1, paramInt1, arrayOfInt));
      }
      return arrayOfInt;
    }
    int[] arrayOfInt2 = readValues(paramAccessToken, paramInt1, paramInt2, true);
    if (arrayOfInt2 != null) {
      this.programBlocks.add(new ProgramBlockData(1, paramInt1, arrayOfInt2));
    }
    return arrayOfInt2;
  }
}
