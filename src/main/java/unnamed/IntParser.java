/*
 * Holds one unit's clock summary as public counters, filled by NetworkClockFixer.readUnitSummary,
 * alongside static text helpers.
 */
package unnamed;

public class IntParser {

    // Unit clock summary.
    public int address;
    public int outputUnits;
    public int clocksEnabled;
    public int clocksActive;
    public int burdensEnabled;

    public IntParser() {
    }

    public IntParser(Integer address) {
        this.address = address;
    }

    /**
     * A prefix overrides base: "0x1F" and "$1f" give 31, "0b101" gives 5, and lowercasing first
     * makes "0X" work too. Null returns defaultValue, but malformed text throws
     * NumberFormatException from Integer.parseInt instead.
     */
    public static int parseNumber(String value, int base, int defaultValue) {
        int offset = 0;   // 0x, 0b
        if (value != null) {
            value = value.toLowerCase();
            if (value.startsWith("0b")) {
                base = 2;
                offset = 2;
            } else if (value.startsWith("0x")) {
                base = 16;
                offset = 2;
            } else if (value.startsWith("$")) {
                base = 16;
                offset = 1;
            }
            value = value.substring(offset, value.length());
            return Integer.parseInt(value, base);
        } else {
            return defaultValue;
        }
    }

    // General functions.
    private static String stripTrailingSlashes(String fileName) {
        // Removes every trailing slash: "a//" gives "a" and "/" gives "".
        if (fileName != null)
        {
            String name = new String(fileName);
            while (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            return name;
        }
        return null;
    }
}
