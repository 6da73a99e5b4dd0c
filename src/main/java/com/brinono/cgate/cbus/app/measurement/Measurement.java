/*
 * Holds one reading stamped with the time it was created. toString reports value, multiplier,
 * units and the age in milliseconds, worked out at each call, so a reading taken at 1000 ms and
 * printed at 1500 ms ends in ",500".
 */
package com.brinono.cgate.cbus.app.measurement;

class Measurement
{
  private int value = 0;
  private int multiplier = 0;
  private int units;
  private long timestamp = 0L;
  
  public Measurement(int units, int multiplier, int value)
  {
    this.timestamp = System.currentTimeMillis();
    this.units = units;
    this.multiplier = multiplier;
    this.value = value;
  }
  
  // value,multiplier,units,milliseconds since the measurement was taken
  @Override
  public String toString()
  {
    long age = System.currentTimeMillis();
    age -= this.timestamp;
    return Integer.toString(this.value) + "," + Integer.toString(this.multiplier) + "," + Integer.toString(this.units) + "," + Long.toString(age);
  }
}
