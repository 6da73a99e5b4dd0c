package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Class containing String utility methods.
 */
public final class StringUtils
{
    /**
     * Return a substring of the specified String, with the end index clipped
     * to the length of the String.
     *
     * @param string           String to obtain substring from.
     * @param beginIndex       The beginning index, inclusive.
     * @param endIndex         The ending index, exclusive.
     * @return The requested substring portion of the input String.
     */
    public static String safeSubstring(String string, int beginIndex, int endIndex)
    {
        // Only the end index is clipped; a begin index past the end still throws.
        return string.substring(beginIndex, Math.min(endIndex, string.length()));
    }


    private static byte[] HEX_DIGITS = { (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
        (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'};

    /**
     * Convert from a {@code byte} array to lower case hexadecimal text.
     *
     * @param bytes          The {@code byte} array to convert to hexadecimal notation text form.
     * @param maxLength      The maximum number of bytes to process.
     * @return String        The text representation of the data.
     * @throws UnsupportedEncodingException If {@code ASCII} is not supported.
     */
    public static String toHex(byte[] bytes, int maxLength) throws UnsupportedEncodingException
    {
        // Converts at most maxLength bytes, each into two lower-case digits, e.g. byte 0xA5 gives
        // "a5".
        int count = (maxLength < bytes.length) ? maxLength : bytes.length;

        byte[] newBytes = new byte[2 * count];
        int position = 0;

        for (int i = 0; i < count; ++i)
        {
            byte nextByte = bytes[i];
            // Masking with 0xff turns negative bytes into 0 to 255, so the shifts below index
            // within the digit table.
            int i0 = nextByte & 0xff;
            newBytes[position++] = HEX_DIGITS[i0 >>> 4];
            newBytes[position++] = HEX_DIGITS[i0 & 0x0f];
        }

        return new String(newBytes, "ASCII");
    }

    /**
     * Join the remaining tokens of a tokenizer, putting the separator
     * between them.
     *
     * @param tokens        The tokens to join.
     * @param separator     A delimiting separator for back-joining the tokens.
     * @return String       The constructed String object of tokens and separators.
     */
    public static String joinTokens(StringTokenizer tokens, String separator)
    {
        String delimitador = "";
        final StringBuffer stringBuffer = new StringBuffer();

        while (tokens.hasMoreTokens())
        {
            // The separator is written only before the second and later tokens, so no separator
            // leads or trails; an empty separator adds nothing.
            if (delimitador.length() > 0)
            {
                stringBuffer.append(delimitador);
            }
            delimitador = separator;

            stringBuffer.append(tokens.nextToken());
        }
        return stringBuffer.toString();
    }
}
