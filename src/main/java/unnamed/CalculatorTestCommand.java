/*
 * Reads each argument as a catalog number with an optional count and looks up its load in the unit
 * catalog. It sums the current drawn and the current supplied, and adds the burdens' conductances
 * so the total impedance is theirs in parallel. The totals are then checked against the catalog's
 * calculator limits, with every failed check appended to one problem string. A bad count or
 * unknown number ends the command with an error; otherwise four 300 lines report the totals and
 * the verdict.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitSpecException;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * CALCULATOR TEST: adds up the bus load of a list of catalog units (current drawn, current
 * supplied, network impedance of the burdens in parallel) and checks it against the catalog's
 * calculator limits.
 */
public class CalculatorTestCommand extends Command
{
    public CalculatorTestCommand()
    {
        accessChecker = new AccessLevel(4);
        name = "Test the bus load of a list of units against the unit catalog's limits";
        setHelp(new String[] {
            "syntax: CALCULATOR TEST <catalog-number>[:<count>] [<catalog-number>[:<count>] ...]",
            "Adds up the current drawn, the current supplied and the impedance of the units",
            "and checks them against the limits in the unit catalog.",
            "<catalog-number> is a unit's catalog number; <count> (default 1) how many there are."
        });
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer t, Response resp)
    {
        String first;
        try {
            first = requireString(nextArgument(t), resp, "<catalog-number>");
        } catch (ArgException e) {
            return false;
        }
        UnitCatalog catalog = CBusUnitSpecification.getUnitCatalog();
        if (catalog == null) {
            resp.setPendingReply(408, "No unit catalog available");
            return false;
        }
        // the limits: minimum impedance, maximum impedance, maximum supply current
        ProjectFileTools limits;
        try {
            limits = catalog.getCalculator2();
        } catch (CBusUnitSpecException e) {
            resp.setPendingReply(408, e.getMessage());
            return false;
        }
        int drawn = 0;
        int supplied = 0;
        double conductance = 0;
        // The first argument was already required, so the loop always runs at least once and stops
        // when nextArgument gives null.
        for (String item = first; item != null; item = nextArgument(t)) {
            String number = item;
            int count = 1;
            int colon = item.lastIndexOf(':');
            // Only a colon after the first character splits off a count; lastIndexOf makes "A:B:2"
            // give number "A:B" and count 2.
            if (colon > 0) {
                number = item.substring(0, colon);
                try {
                    count = Integer.parseInt(item.substring(colon + 1));
                } catch (NumberFormatException e) {
                    count = -1;
                }
                // A count of 0 is accepted and adds nothing; negative and non-numeric counts both
                // end here.
                if (count < 0) {
                    sendError(resp, "Invalid unit count: " + item);
                    return false;
                }
            }
            UnitLoad load = catalog.getUnitLoad(number);
            if (load == null) {
                sendError(resp, "Unknown catalog number: " + number);
                return false;
            }
            drawn += count * load.currentDrawn;
            supplied += count * load.currentSupplied;
            // Units with no positive impedance add no burden.
            if (load.impedance > 0) {
                conductance += (double) count / load.impedance;
            }
        }
        // For example, two units of 400 give a conductance of 0.005 and an impedance of 200; with
        // no burden at all the impedance stays 0.
        int impedance = conductance > 0 ? (int) Math.round(1 / conductance) : 0;
        String problems = "";
        if (supplied > limits.getPatch()) {
            problems += " supply current above " + limits.getPatch();
        }
        if (drawn > supplied) {
            problems += " current drawn above current supplied";
        }
        // An impedance of 0 is reported as too high, so the lower bound is checked only when the
        // impedance is nonzero.
        if (impedance == 0 || impedance > limits.getMinor()) {
            problems += " impedance above " + limits.getMinor();
        }
        else if (impedance < limits.getMajor()) {
            problems += " impedance below " + limits.getMajor();
        }
        resp.setPendingReply(300, "CurrentDrawn=" + drawn);
        resp.setPendingReply(300, "CurrentSupplied=" + supplied);
        resp.setPendingReply(300, "Impedance=" + impedance);
        resp.setPendingReply(300, "Result=" + (problems.length() == 0 ? "ok" : problems.trim()));
        return false;
    }
}
