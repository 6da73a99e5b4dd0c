/*
 * Represents a gateway that learns its IP and MAC address from one ten-byte read of unit parameter
 * 128 and publishes both as string properties. refreshState and the two private tryRead methods
 * split the reply into four IP octets and six MAC bytes, stored in ipOctets and macBytes. The
 * IpAddress and MacAddress properties format those arrays only when they are read, so they show
 * whatever the last successful read stored.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.ParameterCallback;
import unnamed.StringParameter;
import unnamed.UnitParameterCommand;

public class CBusNccUnit
  extends CBus2Unit
{
  public CBusNccUnit(CBusNetwork paramCBusNetwork, int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramCBusNetwork, paramInt1, paramString1, paramString2, paramInt2, paramInt3, paramInt4);
    
    // ipAddressProperty is built by its field initializer, which runs after the super call and
    // before this line, so it is non-null here. macAddressProperty has no initializer and is built
    // just below.
    this.properties.register(this.ipAddressProperty);
    this.macAddressProperty = new StringParameter("MacAddress", "The MAC address of this gateway", 3, 8, new ParameterCallback()
    {
      @Override
      public final void onRead()
      {
        macAddressProperty.value = getMacAddress();
      }
    }, "");
    this.properties.register(this.macAddressProperty);
  }
  
  int[] ipOctets = new int[4];
  int[] macBytes = new int[6];
  
  @Override
  public final boolean isValid(AccessToken paramAccessToken, int paramInt)
  {
    // &= always evaluates its right side, so checkAddress still runs when checkState has already
    // failed; isReady behaves the same way.
    boolean bool = true;
    bool &= checkState(paramAccessToken);
    bool &= checkAddress(paramAccessToken, paramInt);
    return bool;
  }
  
  @Override
  protected final boolean isReady(AccessToken paramAccessToken)
  {
    boolean bool = true;
    bool &= checkAccess(paramAccessToken);
    bool &= readConfiguration(paramAccessToken);
    return bool;
  }
  
  @Override
  protected final boolean refreshState(AccessToken paramAccessToken)
  {
    boolean bool = false;
    int[] arrayOfInt = null;
    UnitParameterCommand localUnitParameterCommand = new UnitParameterCommand();
    if ((arrayOfInt = localUnitParameterCommand.readBytes(paramAccessToken, network, unitAddress, 128)) != null)
    {
      if (arrayOfInt.length == 10)
      {
        setIpOctets(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
        
        setMacBytes(arrayOfInt[4], arrayOfInt[5], arrayOfInt[6], arrayOfInt[7], arrayOfInt[8], arrayOfInt[9]);
        
        bool = true;
      }
    }
    else {
      bool = false;
    }
    return bool;
  }
  
  /**
   * Performs the same read and split as refreshState and returns true only when a ten-byte reply
   * was stored.
   */
  private boolean tryReadAddresses(AccessToken paramAccessToken)
  {
    int[] arrayOfInt = null;
    UnitParameterCommand localUnitParameterCommand = new UnitParameterCommand();
    if ((arrayOfInt = localUnitParameterCommand.readBytes(paramAccessToken, network, unitAddress, 128)) != null)
    {
      if (arrayOfInt.length == 10)
      {
        setIpOctets(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
        
        setMacBytes(arrayOfInt[4], arrayOfInt[5], arrayOfInt[6], arrayOfInt[7], arrayOfInt[8], arrayOfInt[9]);
        
        return true;
      }
    }
    else {
      return false;
    }
    return false;
  }
  
  private void setIpOctets(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.ipOctets[0] = paramInt1;
    this.ipOctets[1] = paramInt2;
    this.ipOctets[2] = paramInt3;
    this.ipOctets[3] = paramInt4;
  }
  
  private void setMacBytes(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    this.macBytes[0] = paramInt1;
    this.macBytes[1] = paramInt2;
    this.macBytes[2] = paramInt3;
    this.macBytes[3] = paramInt4;
    this.macBytes[4] = paramInt5;
    this.macBytes[5] = paramInt6;
  }
  
  public final String getIpAddress()
  {
    String str = Integer.toString(this.ipOctets[0]);
    str = str + "." + Integer.toString(this.ipOctets[1]);
    str = str + "." + Integer.toString(this.ipOctets[2]);
    str = str + "." + Integer.toString(this.ipOctets[3]);
    return str;
  }
  
  public final String getMacAddress()
  {
    // %02X pads each byte to two uppercase hex digits, so 10 becomes 0A.
    String str = String.format("%02X", new Object[] { Integer.valueOf(this.macBytes[0]) });
    str = str + ":" + String.format("%02X", new Object[] { Integer.valueOf(this.macBytes[1]) });
    str = str + ":" + String.format("%02X", new Object[] { Integer.valueOf(this.macBytes[2]) });
    str = str + ":" + String.format("%02X", new Object[] { Integer.valueOf(this.macBytes[3]) });
    str = str + ":" + String.format("%02X", new Object[] { Integer.valueOf(this.macBytes[4]) });
    str = str + ":" + String.format("%02X", new Object[] { Integer.valueOf(this.macBytes[5]) });
    return str;
  }
  
  /**
   * The read callback builds the same dotted form as getIpAddress from the current octets.
   */
  StringParameter ipAddressProperty = new StringParameter("IpAddress", "The IP address of this gateway", 3, 8, new ParameterCallback()
  {
    @Override
    public final void onRead()
    {
      String str = Integer.toString(ipOctets[0]);
      str = str + "." + Integer.toString(ipOctets[1]);
      str = str + "." + Integer.toString(ipOctets[2]);
      str = str + "." + Integer.toString(ipOctets[3]);
      ipAddressProperty.value = str;
    }
  }, "");
  StringParameter macAddressProperty;
  /**
   * Returns false for a null reply or one that is not exactly ten bytes long; otherwise it stores
   * both addresses and returns true.
   */
  private boolean tryReadAddressesAlt(AccessToken paramAccessToken)
  {
    int[] arrayOfInt = null;
    UnitParameterCommand localUnitParameterCommand = new UnitParameterCommand();
    if ((arrayOfInt = localUnitParameterCommand.readBytes(paramAccessToken, network, unitAddress, 128)) != null)
    {
      if (arrayOfInt.length == 10)
      {
        setIpOctets(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
        
        setMacBytes(arrayOfInt[4], arrayOfInt[5], arrayOfInt[6], arrayOfInt[7], arrayOfInt[8], arrayOfInt[9]);
        
        return true;
      }
    }
    else {
      return false;
    }
    return false;
  }
}
