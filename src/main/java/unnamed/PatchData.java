package unnamed;

import com.brinono.cgate.cbus.pp.patch.PatchException;

import java.util.ArrayList;
import java.util.List;

/**
 * The bytes of one patch, read from its data file in the patch set: blocks of bytes, each to be
 * written at a unit memory address. The file is text, one block a line: the address, then the
 * bytes, all hex and separated by spaces ("C0 01 02 03"); blank lines and lines starting with #
 * are skipped. Addresses are below 256 (the unit's parameter memory).
 */
public final class PatchData
{
  /** The patch's data file name. */
  public final String name;
  /** The start address of each block. */
  public final List<Integer> addresses = new ArrayList<Integer>();
  /** The bytes of each block. */
  public final List<int[]> blocks = new ArrayList<int[]>();

  public PatchData(String name, String text) throws PatchException
  {
    this.name = name;
    // Handles both LF and CRLF line ends.
    String[] lines = text.split("\r?\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      if (line.length() == 0 || line.startsWith("#")) {
        continue;
      }
      // Runs of whitespace count as one separator.
      String[] t = line.split("\\s+");
      // A line holding only an address is rejected.
      if (t.length < 2) {
        throw new PatchException("Bad patch file " + name + " line " + (i + 1) + ": no data");
      }
      int[] data = new int[t.length - 1];
      int address;
      try {
        address = Integer.parseInt(t[0], 16);
        for (int j = 1; j < t.length; j++) {
          data[j - 1] = Integer.parseInt(t[j], 16);
          // Each data value must be 0 to 255; anything else is reported like bad hex.
          if (data[j - 1] < 0 || data[j - 1] > 255) {
            throw new NumberFormatException(t[j]);
          }
        }
      } catch (NumberFormatException e) {
        // Line numbers start at 1 and count blank and comment lines.
        throw new PatchException("Bad patch file " + name + " line " + (i + 1) + ": " + e.getMessage());
      }
      // The whole block must end at or below 256: address F0 takes 16 bytes, but 17 are rejected.
      if (address < 0 || address + data.length > 256) {
        throw new PatchException("Bad patch file " + name + " line " + (i + 1) + ": address out of range");
      }
      addresses.add(address);
      blocks.add(data);
    }
  }
}
