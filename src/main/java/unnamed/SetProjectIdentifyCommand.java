/*
 * Handles NET SET_PROJECT_IDENTIFY. It resolves exactly one network, takes a project name of 1 to
 * 8 characters, packs it into six bytes of 6-bit codes and writes them with setProjectName. The
 * packing is done inline in execute. parseBoolean holds the same steps as a separate method. Both
 * paths report problems through the shared error field, which execute copies into a 408 reply when
 * no bytes result.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.math.BigInteger;
import java.util.List;
import java.util.StringTokenizer;

public final class SetProjectIdentifyCommand extends Command
    {

    public SetProjectIdentifyCommand()
        {
        accessChecker = new AccessLevel(4);
        name = "Set the project identify string for this network";
        String p[] =
        {
            "syntax: NET SET_PROJECT_IDENTIFY <net-address> <project-name>",
            "Set the project identify string for the given network.",
            " <net-address> is a valid network address.",
            " <project-name> is the project name to be set",
        };
        setHelp(p);

        // error is set to null only here, at construction. After that, each failed conversion
        // overwrites it.
        error                 = null;
        }

    @Override
    protected final boolean execute(AccessContext access,StringTokenizer st,Response response)
        {
        List networks;
        final String project;
        try
            {
            networks = resolveNetworks(
                nextArgument(st), response, "<network>", access);
            // Zero matches and more than one match both give 401, so the name is written to
            // exactly one network.
            if (networks.size() == 0)
                {
                response.setPendingReply(401, null);
                return false;
                }
            if (networks.size() > 1)
                {
                response.setPendingReply(401, null);
                return false;
                }
            project = requireStringLength(
                nextArgument(st), response, "<project-name>", 1, 8);
            checkNoExtraTokens(st, response);
            }
        catch (Command.ArgException e)
            {
            return false;
            }

        final CBusBaseNetwork network = (CBusBaseNetwork)networks.get(0);

        byte[]      bytes;

        // handle upper case
        final String upper = project.toUpperCase();
        // The labelled endless loop serves as a block with several exits. Each exit uses break,
        // with break convert leaving from inside the character loop, and bytes is assigned before
        // every exit.
        convert:
        for (;;)
            {

            // Ensure it is not too long
            if (upper.length() > 8)
                {
                error = "sixbit string too long";
                bytes = null;
                break;
                }

            String tmp = upper;

            // Pad out with spaces
            while (tmp.length() < 8)
                tmp = tmp+' ';

            // Convert to sixbit
            BigInteger b = new BigInteger("0");
            for (int i = 0; i < 8; i++)
                {
                char c = tmp.charAt(i);
                // Only codes 32 to 96 are accepted after upper-casing. For example, "a" has
                // already become "A" (65) and passes, while "{" (123) fails the whole name.
                if (c < 32 || c > 96)
                    {
                    error = "Character out of sixbit range";
                    bytes = null;
                    break convert;
                    }

                byte sc;
                // A space maps to 30, and every other accepted character maps to its code minus
                // 33. So '!' gives 0, '0' (48) gives 15, 'A' (65) gives 32 and '`' (96) gives 63,
                // and each value fits in six bits.
                if (c == ' ') // space
                    sc = 30;
                else
                    sc = (byte)((c & 0xff) - 33);

                BigInteger t = BigInteger.valueOf(sc);
                // Each character shifts the running total left six bits, so the first character
                // ends up in the highest bits. Eight characters fill 48 bits, which is exactly six
                // bytes. For example, "AB" is padded to "AB      " and gives 32, 33 and then six
                // 30s. A first character mapping to 32 or more sets bit 47.
                b = b.shiftLeft(6).add(t);
                }

            // Unsigned integer format
            b = b.abs();

            // Serialise into byte array
            byte[] bab = b.toByteArray();

            // Keep six bytes, skipping a leading sign byte if present
            byte[] res = new byte[6];
            // toByteArray adds a leading zero byte when bit 47 is set, giving 7 bytes, which is
            // skipped here. Values under 40 bits serialize to fewer than 6 bytes and are
            // right-aligned, leaving leading zero bytes.
            for (int i = 0; i < 6; i++)
                if (bab.length > 6)
                    res[i] = bab[i+1];
                else if (i >= 6 - bab.length)
                    res[i] = bab[i - 6 + bab.length];

            bytes = res;
            break;
            }

        // A null bytes value means a conversion check failed and has already set error. The 408
        // reply carries that text.
        if (bytes == null)
            {
            response.setPendingReply(408, error);
            return false;
            }
        else
            {
            try
                {
                // The six bytes are sent with the access trace. OK follows only if setProjectName
                // does not throw.
                network.setProjectName(access.getTrace(), bytes);
                sendOk(response);
                }
            catch (CBusNetworkException e)
                {
                response.setPendingReply(408, e.getMessage());
                }
            }

        return false;
        }

    /**
     * Performs the same packing as the inline loop in execute, but on the string exactly as given,
     * without upper-casing. It returns null instead of breaking out of a loop. Because of this,
     * lower-case letters (code 97 and up) fail the range check here.
     */
    private byte[] parseBoolean(String project) {
            // Ensure it is not too long
            if (project.length() > 8)
                {
                error = "sixbit string too long";
                return null;
                }

            String tmp = project;

            // Pad out with spaces
            while (tmp.length() < 8)
                tmp = tmp+' ';

            // Convert to sixbit
            BigInteger b = new BigInteger("0");
            for (int i = 0; i < 8; i++)
                {
                char c = tmp.charAt(i);
                if (c < 32 || c > 96)
                    {
                    error = "Character out of sixbit range";
                    return null;
                    }

                byte sc;
                if (c == ' ') // space
                    sc = 30;
                else
                    sc = (byte)((c & 0xff) - 33);

                BigInteger t = BigInteger.valueOf(sc);
                b = b.shiftLeft(6).add(t);
                }

            // Unsigned integer format
            b = b.abs();

            // Serialise into byte array
            byte[] bab = b.toByteArray();

            // Keep six bytes, skipping a leading sign byte if present
            byte[] res = new byte[6];
            for (int i = 0; i < 6; i++)
                if (bab.length > 6)
                    res[i] = bab[i+1];
                else if (i >= 6 - bab.length)
                    res[i] = bab[i - 6 + bab.length];
            return res;
    }

    /**
     * Written by both conversion paths just before they give up. execute reads it only when bytes
     * is null.
     */
    private String error;
    }

//-------End of File--------------------------------------------------------
