package unnamed;

/**
 * A block of unit program memory: its type, start address and byte values. In the tag database
 * the values are kept as text, two hex digits per byte.
 */
public final class ProgramBlockData {

    public int type;
    public int start;
    /**
     * The array is held as given, without a copy, and may be null. getBytes then gives "".
     */
    public int[] values;

    public ProgramBlockData(int type, int start, int[] values) {
        this.type = type;
        this.start = start;
        this.values = values;
    }

    /**
     * Builds a block from its hex text form; whitespace between the digits is ignored.
     */
    public ProgramBlockData(int type, int start, String bytes) {
        this.type = type;
        this.start = start;
        // A null text gives an empty block. An odd final digit is dropped, so "0A 1b 3" gives 0A
        // and 1B. Non-hex digits throw NumberFormatException.
        String hex = bytes == null ? "" : bytes.replaceAll("\\s", "");
        values = new int[hex.length() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
    }

    public final int getType() {
        return type;
    }

    public final int getStart() {
        return start;
    }

    /**
     * The values as text, two upper-case hex digits per byte.
     */
    public final String getBytes() {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int v : values) {
                // Only the low byte is kept, so -1 and 0x1FF both give "FF".
                sb.append(String.format("%02X", v & 0xff));
            }
        }
        return sb.toString();
    }
}
