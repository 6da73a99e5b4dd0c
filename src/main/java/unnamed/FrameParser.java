package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a hex record file (Intel hex: {@code :LLAAAATT<data>CC}), one line at a time, into
 * segments of consecutive bytes. Data records (00) add to the last segment when they follow on from
 * it and start a new one otherwise; 02 and 04 records set the upper address bits; 01, 03 and 05
 * records are taken and hold no data.
 */
public class FrameParser {
  /** Consecutive bytes from address, as hex text, two characters a byte. */
  public static class Segment {
    public int address;
    public StringBuffer data = new StringBuffer();
  }

  public List<Segment> segments = new ArrayList<Segment>();

  /** Number of data bytes read. */
  public int length = 0;

  /** Index of the segment being stored. */
  public int position = 0;

  /** Upper address bits from the last 02 or 04 record. */
  private int base = 0;

  /** Takes one line; false when it is not a whole record with a right checksum. */
  public boolean accept(String line) {
    // A record is ':' plus an even number of hex digits, so its length is odd. 11 is the shortest:
    // count, address, type and checksum.
    if (line.length() < 11 || line.charAt(0) != ':' || (line.length() & 1) == 0) {
      return false;
    }
    String hex = line.substring(1).toUpperCase();
    int sum = HexUtil.sumHexBytes(hex);
    // All bytes, checksum included, must sum to 0 mod 256. The length must be 10 digits plus two
    // per data byte, so count 0x10 needs 42.
    if (sum < 0 || (sum & 0xFF) != 0 || hex.length() != (HexUtil.parseHexByte(hex) << 1) + 10) {
      return false;
    }
    int count = HexUtil.parseHexByte(hex);
    int offset = Integer.parseInt(hex.substring(2, 6), 16);
    int type = HexUtil.parseHexByte(hex.substring(6, 8));
    String data = hex.substring(8, 8 + (count << 1));
    if (type == 0) {
      Segment last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
      // A new segment starts only on a gap: one at 0x100 holding 16 bytes is continued by a record
      // at 0x110. An empty record never starts one.
      if (count > 0 && (last == null || last.address + last.data.length() / 2 != base + offset)) {
        last = new Segment();
        last.address = base + offset;
        segments.add(last);
      }
      if (last != null) {
        last.data.append(data);
      }
      length += count;
    } else if ((type == 2 || type == 4) && count == 2) {
      // 02 shifts by 4 and 04 by 16, so 02 with 1000 and 04 with 0001 both give base 0x10000.
      // Either with a count other than 2 is rejected below.
      base = Integer.parseInt(data, 16) << (type == 2 ? 4 : 16);
    } else if (type != 1 && type != 3 && type != 5) {
      return false;
    }
    return true;
  }
}
