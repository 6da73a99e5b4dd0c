/*
 * Applies a firmware patch to one unit. It reads a unit address, a hexadecimal patch version and
 * an optional 'simulate' word, and looks the unit up to check that it reports a type and a
 * firmware version. It then drives a PatchWriter through a fixed sequence: setPatchState(false),
 * write version 255, apply the patch twice (pass false, then pass true), write the requested
 * version, and finally setPatchState(true). Any PatchException along the way is replied as 408;
 * success sends an OK reply.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.model.Unit;

import java.util.StringTokenizer;

public final class PatchCommand2 extends ListFilterCommand {

    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {
        String pType;
        int pVersion;
        String pAddress;
        String pSimulate;
        boolean simulate = false;
        Object agg;

        /* Parse arguments */
        if (arg.countTokens() < 2) {
            sendError(res, "not enough arguments to command");
            return false;
        }

        // The second token is the patch version, parsed in base 16, so '1A' gives 26. A result of
        // -1, whether returned by the parser or set after a NumberFormatException, means the
        // version is rejected.
        pAddress = arg.nextToken();
        pSimulate = arg.nextToken();

        try {
            pVersion = IntParser.parseNumber(pSimulate,16,-1);
        } catch (NumberFormatException nfe) {
            pVersion = -1;
        }
        if (pVersion == -1) {
            sendError(res, "bad patch version");
            return false;
        }

        // Only the word 'simulate', in any case, sets simulate; any other third token leaves it
        // false.
        if (arg.hasMoreTokens()) {
            String option = arg.nextToken();
            simulate = option.equalsIgnoreCase("simulate");
        }

        /* Look up the object */
        try {
            agg = UnitMemory.findUnitObject(ctx.getPrincipal(), pAddress);
        } catch (PPException ppex) {
            res.setPendingReply(401, "Bad address");
            return false;
        }

        /* Extract type/version information */
        if (agg instanceof CBusUnit) {
            CBusUnit u = (CBusUnit)agg;
            pType = u.getUnitType();
            pSimulate = u.getFirmwareVersion();
        } else if (agg instanceof Unit) {
            Unit u = (Unit)agg;
            pType = u.getUnitType();
            pSimulate = u.getFirmwareVersion();
        } else {
            res.setPendingReply(408, "Unable to resolve unit");
            return false;
        }
        if (pType == null || pSimulate == null) {
            res.setPendingReply(408, "Bad type or version");
            return false;
        }

        try {
            ResponseListener rl = new ResponseListener(res);

            /* Patch it */
            PatchWriter pw = new PatchWriter(simulate);
            String principal = ctx.getPrincipal();
            if (pAddress == null) {
                throw new PatchException("bad address");
            }
            // Patch versions are limited to one byte, 0 to 255, the same range as the placeholder
            // 255 written first.
            if (pVersion < 0 || pVersion > 255) {
                throw new PatchException("bad patch version");
            }
            pw.locateUnit(principal, pAddress, false);
            if (pw.library == null) {
                pw.library = PatchLibrary.getInstance();
            }
            // The patch is chosen by the type, version and variant that locateUnit stored on the
            // writer, not by the values read from the unit above.
            PatchData patch = pw.library.findPatch(pw.unitType, pw.unitVersion, pw.unitVariant, pVersion);
            pw.setPatchState(false, rl);
            pw.writeVersion(255, rl, pw.mode);
            pw.applyPatch(patch, rl, false);
            pw.applyPatch(patch, rl, true);
            pw.writeVersion(pVersion, rl, pw.mode);
            pw.setPatchState(true, rl);

            sendOk(res);
        } catch (PatchException pex) {
            res.setPendingReply(408, pex.getMessage());
        }

        return false;
    }
}
