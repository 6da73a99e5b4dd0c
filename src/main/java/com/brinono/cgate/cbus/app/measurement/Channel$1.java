package com.brinono.cgate.cbus.app.measurement;

import unnamed.ParameterCallback;

class Channel$1
  extends ParameterCallback
{
  private Channel channel;
  
  Channel$1(Channel channel)
  {
    this.channel = channel;
  }
  
  @Override
  public final void onRead()
  {
    // When there is no reading yet, it reports "0,0,0,-1", where the -1 age marks the lack of
    // data.
    if (this.channel.measurement != null)
    {
      this.channel.dataProperty.value = this.channel.measurement.toString();
    }
    else
    {
      this.channel.dataProperty.value = "0,0,0,-1";
    }
  }
}
