/*
 * Models an occupancy sensor unit that caches its pot levels, sensor inputs, relay failsafe flags
 * and load frequencies in plain fields, filled by two unit parameter reads at 0x18 and 0x40. Each
 * cached value is exposed as a named parameter whose read callback copies the field at read time,
 * so reading a parameter does not contact the unit. refreshParameters runs readLevels and then
 * readStatus, and a failed read leaves the earlier values in place. The public constructor also
 * drops the LearnActive and LocalToggleActive properties, which the private one does not.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.UnitParameterCommand;
import unnamed.BooleanParameter;
import unnamed.IntParameter;
import unnamed.ParameterCallback;

/**
 * A very basic CBUS occupancy sensing implementation as a sub-class of a CBusDinProRelayUnit. <p/> Keeps track of the
 * sensor and relay status, the load frequencies and the pot 1-2 levels.
 */
public class CBusOccupancySensorUnit extends CBusDinProRelayUnit {
  // limits and defaults for the parameters
  private static int minLevel = 0;
  private static int maxTime = 255;
  /**
   * Starting value of both pot levels, kept until readLevels first succeeds.
   */
  private static int defaultLevel = 255;
  private static int zeroLevel = 0;
  /**
   * Upper bound given to both load frequency parameters.
   */
  private static int maxFrequency = 255;

  // pot states
  int pot1Level = defaultLevel;
  int pot2Level = defaultLevel;

  // sensor input states
  boolean sensor1Active = false;
  boolean sensor2Active = false;

  // failsafe states
  boolean relay1Failsafe = false;
  boolean relay2Failsafe = false;

  // load frequency states
  int load1Frequency = 0;
  int load2Frequency = 0;

  /**
   * Builds the unit through the relay unit constructor, then registers the eight occupancy
   * parameters.
   */
  public CBusOccupancySensorUnit(
      CBusNetwork network,
      int destinationAddress,
      String productLabel,
      String descripiveLabel,
      int unitProductCode,
      int numberOfApplications,
      int numberOfBogusParams) {
    super(network,
        destinationAddress,
        productLabel,
        descripiveLabel,
        unitProductCode,
        numberOfApplications,
        numberOfBogusParams
    );

    // Instance field initialisers run after super returns and before this body, so every parameter
    // field is already built when it is registered here.
    this.properties.register(pot1TimeSetting);
    this.properties.register(pot2TimeSetting);
    this.properties.register(load1FrequencySetting);
    this.properties.register(load2FrequencySetting);
    this.properties.register(sensor1StatusSetting);
    this.properties.register(sensor2StatusSetting);
    this.properties.register(relay1FailsafeSetting);
    this.properties.register(relay2FailsafeSetting);
    // These two properties are removed so they are not listed for this unit.
    this.properties.unregister("LearnActive");
    this.properties.unregister("LocalToggleActive");
  }

  /**
   * Registers the same eight parameters as the public constructor but keeps LearnActive and
   * LocalToggleActive.
   */
  private CBusOccupancySensorUnit(int address, CBusNetwork cBusNetwork, int typeCode, String string) {
    super(address, cBusNetwork);

    this.properties.register(pot1TimeSetting);
    this.properties.register(pot2TimeSetting);
    this.properties.register(load1FrequencySetting);
    this.properties.register(load2FrequencySetting);
    this.properties.register(sensor1StatusSetting);
    this.properties.register(sensor2StatusSetting);
    this.properties.register(relay1FailsafeSetting);
    this.properties.register(relay2FailsafeSetting);
  }

  /**
   * Reads the sensor, failsafe and frequency states; returns whether it succeeded
   */
  @Override
  protected final boolean readStatus(AccessToken token) {
    UnitParameterCommand cmd = new UnitParameterCommand();
    int[] status;
    // A null reply returns false before any field is touched, so the cached states stay as they
    // were.
    if ((status = cmd.readBytes(token, this.network, this.unitAddress, 0x18)) == null) {
      return false;
    }
    // Bit 0 of the first byte is sensor 1 and bit 1 is sensor 2; for example status[0] = 2 gives
    // sensor 1 inactive and sensor 2 active.
    sensor1Active = ((status[0] & 1) == 1);
    sensor2Active = (((status[0] & 2) >>> 1) == 1);


    // The second byte uses the same bit layout for the two relay failsafe flags.
    relay1Failsafe = ((status[1] & 1) == 1);
    relay2Failsafe = (((status[1] & 2) >>> 1) == 1);


    // The third and fourth bytes are stored unchanged as the two load frequencies.
    load1Frequency = status[2];
    load2Frequency = status[3];

    return true;
  }

  /**
   * Reads the pot levels; returns whether it succeeded
   */
  private boolean readLevels(AccessToken token) {
    UnitParameterCommand cmd = new UnitParameterCommand();
    int[] levels;
    if ((levels = cmd.readBytes(token, this.network, this.unitAddress, 0x40)) == null) {
      return false;
    }

    // Integer division by 16 keeps only the high four bits, so 240 gives 15 and 31 gives 1; the
    // first two bytes of the reply are not used.
    pot1Level = levels[2] / 16;
    pot2Level = levels[3] / 16;

    return true;
  }

  @Override
  protected final boolean checkDevice(AccessToken token) {
    // Reports the device as present without sending anything to the unit.
    return true;
  }

  /**
   * refresh devices parameters
   */
  @Override
  protected final boolean refreshParameters(AccessToken token) {
    boolean result = true;

    // The compound &= evaluates both reads even when the first fails, and the result is false if
    // either one fails.
    result &= readLevels(token);
    result &= readStatus(token);

    return result;
  }

  /**
   * Holds the cached pot 1 level; its value only changes after refreshParameters has stored a new
   * reading.
   */
  IntParameter pot1TimeSetting =
      new IntParameter(
          "Pot1Time",
          "TODO",
          2,
          8,
          // Reads the pot 1 level into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              pot1TimeSetting.value = pot1Level;
            }
          },
          minLevel,
          minLevel,
          maxTime
      );

  IntParameter pot2TimeSetting =
      new IntParameter(
          "Pot2Time",
          "TODO",
          2,
          8,
          // Reads the pot 2 level into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              pot2TimeSetting.value = pot2Level;
            }
          },
          minLevel,
          minLevel,
          maxTime
      );

  /**
   * Holds the cached load 1 frequency as copied from the last status read.
   */
  IntParameter load1FrequencySetting =
      new IntParameter(
          "Load1Frequency",
          "TODO",
          2,
          8,
          // Reads the load 1 frequency into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              load1FrequencySetting.value = load1Frequency;
            }
          },
          minLevel,
          minLevel,
          maxFrequency
      );

  IntParameter load2FrequencySetting =
      new IntParameter(
          "Load2Frequency",
          "TODO",
          2,
          8,
          // Reads the load 2 frequency into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              load2FrequencySetting.value = load2Frequency;
            }
          },
          minLevel,
          minLevel,
          maxFrequency
      );

  /**
   * Holds the cached sensor 1 state, false until a status read succeeds.
   */
  BooleanParameter sensor1StatusSetting =
      new BooleanParameter(
          "Sensor1Status",
          "TODO",
          2,
          8,
          // Reads the sensor 1 state into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              sensor1StatusSetting.value = sensor1Active;
            }
          },
          false
      );

  BooleanParameter sensor2StatusSetting =
      new BooleanParameter(
          "Sensor2Status",
          "TODO",
          2,
          8,
          // Reads the sensor 2 state into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              sensor2StatusSetting.value = sensor2Active;
            }
          },
          false
      );

  /**
   * Holds the cached relay 1 failsafe flag from bit 0 of the second status byte.
   */
  BooleanParameter relay1FailsafeSetting =
      new BooleanParameter(
          "Relay1Failsafe",
          "TODO",
          2,
          8,
          // Reads the relay 1 failsafe state into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              relay1FailsafeSetting.value = relay1Failsafe;
            }
          },
          false
      );

  /**
   * Holds the cached relay 2 failsafe flag from bit 1 of the second status byte.
   */
  BooleanParameter relay2FailsafeSetting =
      new BooleanParameter(
          "Relay2Failsafe",
          "TODO",
          2,
          8,
          // Reads the relay 2 failsafe state into its parameter
          new ParameterCallback() {
            @Override
            public final void onRead() {
              relay2FailsafeSetting.value = relay2Failsafe;
            }
          },
          false
      );
}
