package com.brinono.cgate.cbus.app.audio;

/**
 * The zone a multi-room audio command acts on, as the one byte the bus carries after the
 * command byte: either a raw zone code ("Z &lt;code&gt;") or a multiplexer (0 to 2), a zone (0 to 7)
 * and a feed or function code (0 to 7), packed as mm zzz fff.
 */
final class AudioZoneFunction
{
  /** The zone byte sent on the bus, 0 to 255. */
  final int code;

  AudioZoneFunction(int zoneCode)
  {
    // Only the low eight bits are kept, so 0x1FF sends 0xFF.
    this.code = zoneCode & 0xFF;
  }

  AudioZoneFunction(int multiplexer, int zone, int feed)
  {
    // Out-of-range parts are masked, not rejected. Multiplexer 1, zone 2, feed 3 gives 64 + 16 + 3
    // = 83 (0x53).
    this.code = ((multiplexer & 0x03) << 6) | ((zone & 0x07) << 3) | (feed & 0x07);
  }
}
