package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * UuidGenerator provides a time-based UUID generator.
 * 
 */
public final class UuidGenerator {

    /**
     * Flag indicating if the static data of the uuid generator is initialised.
     */
    private static boolean initialized = false;

    /**
     * Initialises the uuid generator. Uses a secure, high entropy random system.
     */
    public static void initialize () {
        // The check and set are not synchronized; only generate holds the class lock.
        if (initialized) {
            return;
        }
        // The flag is set before the generator exists, so a failed setup is never retried.
        initialized = true;
        SecureRandom random = null;
        try {
            // If SHA1PRNG is missing, random stays null and nextInt below throws
            // NullPointerException.
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            System.err.println("Random OID generator not available");
        }
        // The clock sequence starts in the range 0 to 65535.
        clockSequence = random.nextInt(65536);
        // Two 24-bit halves make a 48-bit node, for example (1 << 24) + 2 = 16777218.
        node = ((long) random.nextInt(16777216) << 24)
                + random.nextInt(16777216);
    }

    /**
     * Reserved
     */
    private static int reserved;

    /**
     * Epoch offset in milliseconds; not used in timestamp generation.
     */
    private static long epochOffset = 12219292800000L;

    /**
     * Multiplication constant from milliseconds to the defined UUID tick time
     * of 100nsecs.
     */
    private static long ticksPerMillisecond = 10000;

    /**
     * Clock sequence. Starts at a random value and increments for each uuid.
     */
    private static int clockSequence = 0;

    /**
     * 48bit node. Used to differentiate between instances. We effectively use a
     * random number generator. Two instances with the same node could generate
     * the same value.
     */
    private static long node = 0;

    /**
     * Last time saved in milliseconds. Used to check the time to see if we're
     * on the same millisecond. If we're on the same millisecond we increment
     * tickcounter.
     */
    private static long lastMillis = 0;

    /**
     * Tick counter used to track the number of ticks in a single millisecond.
     */
    private static long tickCounter = 0;

    /**
     * The real timestamp to embed in the uuid. We do the fixup here.
     */
    private static long timestamp = 0;

    /**
     * Updates the timestamp, using the current system time, fixed up for multiple 
     * uuid generation within the same millisecond. If we're still within the 
     * same millisecond, increment the tick count. The ticks fixup the uuid timestamp.
     */
    private static void updateTimestamp () {
        if (!initialized) {
            initialize();
        }
        // Current system time.
        long now = System.currentTimeMillis();
        // Within one millisecond the counter rises by one per call, up to 10000, then resets.
        if (lastMillis == now && tickCounter < ticksPerMillisecond) {
            tickCounter++;
        } else {
            tickCounter = 0;
            lastMillis = now;
        }
        // Timestamp in 100ns ticks
        timestamp = (now + tickCounter) * ticksPerMillisecond;
        clockSequence++;
    }

    /**
     * Generates a version 1 (time-based) uuid, using the current system time
     * and a high entropy clock sequence + node.
     * 
     * @return String representing the uuid.
     */
    public synchronized static String generate () {
        if (!initialized) {
            initialize();
        }
        // Current system time.
        long now = System.currentTimeMillis();
        // The same steps as updateTimestamp, done inline under the class lock.
        if (lastMillis == now && tickCounter < ticksPerMillisecond) {
            tickCounter++;
        } else {
            tickCounter = 0;
            lastMillis = now;
        }
        // Timestamp in 100ns ticks
        timestamp = (now + tickCounter) * ticksPerMillisecond;
        clockSequence++;
        // The first field is 8 hex digits from the low 32 bits; the second is the next 16 bits.
        String uuid = toHex(timestamp, 32)
                + "-"
                + toHex((timestamp >> 32) & 0xffff, 16)
                + "-"
                + toHex(((timestamp >> 48) & 0x0fff) | 0x1000, 16)
                + "-"
                + toHex(((clockSequence >> 8) & 0x3f) | 0x80, 8)
                + toHex((clockSequence) & 0xff, 8) + "-"
                + toHex(node & 0xffffffffffffL | 0x800000000000L, 48);
        return uuid;
    }

    /**
     * Converts a long value to a fixed width hexstring. Used by generate method
     * to generate the uuid fields.
     * 
     * @param l Long to convert
     * @param bits Width of the returned hex string in bits.
     * @return The low bits of the value as a lower-case hex string of bits/4
     *         digits, filled out with leading zeros.
     */
    private static String toHex (long l, int bits) {
        int l2 = bits / 4;
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < l2; x++) {
            // Each step takes the low nibble; 48 gives '0' to '9', and 87 gives 'a' to 'f' (10 +
            // 87 = 97, 'a').
            int b = (int) (l & 0x0f);
            if (b < 10) {
                b += 48;
            } else {
                b += 87;
            }
            // Digits are inserted at the front, so the lowest nibble ends up last.
            sb.insert(0, (char) b);
            // The shift is signed, but only bits/4 digits are taken, so the high bits never
            // matter.
            l >>= 4;
        }
        return sb.toString();
    }
}
