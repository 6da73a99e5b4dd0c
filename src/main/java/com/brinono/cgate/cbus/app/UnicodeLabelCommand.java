package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.EntityList;
import unnamed.ManagedObject;

/**
 * Implements the Unicode label command. Responses: <tt>405</tt> followed by an appropriate message, if a parameter
 * was rejected; <tt>408</tt> followed by an appropriate message, if the operation failed; <tt>402</tt>, if an object
 * is not a label-supporting application.
 * <p>
 * Arguments:<br>
 * <tt>&lt;application&gt; &lt;language&gt; &lt;group-number&gt; &lt;action-sel&gt; &lt;variant&gt; &lt;option&gt; &lt;string&gt;</tt>
 * <p>
 * where:
 * <ul>
 * <li><tt>&lt;application&gt;</tt> is the label-supporting application object
 * <li><tt>&lt;language&gt;</tt> specifies the language (0-255)
 * <li><tt>&lt;group-number&gt;</tt> specifies the group number (0-255)
 * <li><tt>&lt;action-sel&gt;</tt> 0-255, or <tt>-</tt> if not paged
 * <li><tt>&lt;variant&gt;</tt> one of F0, F1, F2, F3
 * <li><tt>&lt;option&gt;</tt> can be <tt>text</tt> or <tt>raw</tt>; <tt>text</tt> payloads are converted before
 * sending, <tt>raw</tt> payloads are sent as given
 * <li><tt>&lt;string&gt;</tt> specifies the label data
 * </ul>
 */
public class UnicodeLabelCommand extends Command {

    // ----------------------------------------------------------
    // protected methods
    // ----------------------------------------------------------

    /*
     * Executes this command.
     */
    @Override
    protected final boolean execute(AccessContext cfx, StringTokenizer tk, Response res) {
        EntityList appObjs;
        String argStr;
        String appStr;
        int language, location, scan, timeout;
        String criterion;
        String command;
        String option;
        Boolean isRaw = false;

        try {
            appStr = this.nextArgument(tk);
            appObjs = this.resolveObjects(appStr, res, "<application>", cfx);

            argStr = this.nextArgument(tk);
            language = this.requireIntegerInRange(argStr, res, "<language>", 0, 255);

            argStr = this.nextArgument(tk);
            location = this.requireIntegerInRange(argStr, res, "<group-number>", 0, 255);

            argStr = this.nextArgument(tk);
            String actionStr = this.requireString(argStr, res, "<action-sel>");
            // "-" gives a negative value, which makes sendLabelChunks use the non-paged
            // 26-character chunks.
            if (actionStr.equals("-")) {
                scan = -1; // not paged
            } else {
                scan = this.requireIntegerInRange(argStr, res, "<action-sel>", 0, 255);
            }

            argStr = this.nextArgument(tk);
            if (argStr.equalsIgnoreCase("F0") || argStr.equalsIgnoreCase("F1")
                    || argStr.equalsIgnoreCase("F2") || argStr.equalsIgnoreCase("F3")) {
                criterion = argStr;
            } else {
                this.sendError(res, "bad variant: must be F0, F1, F2, F3.");
                return false;
            }

            // The digit of the variant becomes the value passed as timeout. For example, F2 gives
            // 2.
            timeout = this.requireIntegerInRange(criterion.substring(1,2), res, "<variant>", 0, 3);

            option = this.nextArgument(tk);
            if (option.equalsIgnoreCase("text")) {
                isRaw = false;
            } else if (option.equalsIgnoreCase("raw")) {
                isRaw = true;
            } else {
                this.sendError(res, "bad option: must be text or raw.");
                return false;
            }
            // Everything left on the line, spaces included, is the label payload.
            command = this.readRemainder(tk);

        } catch (ArgException e) {
            return false;
        }
        // Each resolved object is handled separately. A failure on one adds a 405, 408 or 402 line
        // and the loop carries on with the rest.
        Enumeration e = appObjs.events.elements();
        while (e.hasMoreElements()) {
            ManagedObject obj = (ManagedObject)e.nextElement();
            if (obj instanceof LabelSupportingApplication) {
                LabelSupportingApplication a = (LabelSupportingApplication)obj;
                try {
                    a.sendLabelChunks(language, location, scan, timeout, command, isRaw,
                            res.createResultInfo());
                    this.sendOk(res);
                } catch (MethodParameterException e1) {
                    res.setPendingReply(405, appStr + " (" + e1.getMessage()
                            + ")");
                } catch (MethodException e1) {
                    res.setPendingReply(408, appStr + " ("
                            + e1.getMessage() + ")");
                }
            } else {
                res.setPendingReply(402, appStr);
            }
        }
        return false;
    }
}
