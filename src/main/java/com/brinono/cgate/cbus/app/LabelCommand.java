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
 * This class implements the application command that
 * sends label information to applications that support labels.
 */
public class LabelCommand extends Command {
    /**
     * constructs this class.  Does noting except
     * initialise itself and store the help
     * lines.
     */
    public LabelCommand() {
        name = "Send label information for this application";
        setHelp(
            new String[]
            {
                "syntax: $app LABEL <object-id> <language> <group-number> <action-sel> <options>",
                " Send label information for this application",
                " <object-id> must resolve to a CBus Lighting, Enable or Trigger application.",
                " <language> is a language code in the range 0 through 255",
                " <group-number> is the group number in the range 0 through 255",
                " <action-sel> is the value of the action selector, or - if not required",
                " <variant> (optional) indicates the variant for this label. Use F0,F1,F2 or F3.",
                " <options> is one of the following:",
                "   TEXT <text-label>",
                "   ICON <icon-selector>",
                "   DYNAMIC <icon-selector> <icon-width> <icon-height> <vertical-offset> <dynamic-icon>",
                "   SET_LANGUAGE",
                "   <option> <hex-cmd-bytes>",
                " <text-label> is ascii text to the end of the line giving a label",
                " <icon-selector> is numeric in the range 0 through 65535",
                " <icon-width> is the width of the icon in pixels",
                " <icon-height> is the height of the icon in pixels",
                " <dynamic-icon> is a block of ASCII-encoded bytes represeting the icon"
            });
    }

    /**
     * executes the command.  This method parses the label
     * arguments and passes the label to every resolved
     * application that supports labels.
     *
     * @param caller The caller who is talking to us
     * @param tokens The parameters on the command line
     * @param response The response builder.
     *
     * @return true if this command caused the response to
     *         be sent, false otherwise
     */
    @Override
    protected final boolean execute(
        AccessContext caller,
        StringTokenizer tokens,
        Response response)
    {
        String id;
        EntityList al;
        String s;
        String text = null;
        int icon = 0;
        DynamicLabel dynamicIcon = null;
        int opt = 0;
        String optVal = null;
        int lang;
        int grp;
        int sel;
        int iconWidth = 0;
        int iconHeight = 0;
        int iconVoffset = 0;
        int labelSource;
        int layer = 0; // default layer

        try
        {
            id = nextArgument(tokens);
            al = resolveObjects(id, response, "<application>", caller);
            lang = requireIntegerInRange(nextArgument(tokens), response, "<language>", 0, 0xff);
            grp = requireIntegerInRange(nextArgument(tokens), response, "<group-number>", 0, 0xff);
            s = nextArgument(tokens);

            // if the selector is "-", then we don't include it
            if(requireString(s, response, "<action-sel>").equals("-"))
            {
                sel = -1;
            }
            else
            {
                sel = requireIntegerInRange(s, response, "<action-sel>", 0, 0xff);
            }

            s = nextArgument(tokens);

            // see if they have provided a variant argument like <F0>
            if(s.startsWith("F") && (s.length() == 2))
            {
                layer = requireIntegerInRange(s.substring(1, 2), response, "<variant>", 0, 3);

                // re-load the next token (as it is the next argument)
                s = nextArgument(tokens);
            }

            if(s.equalsIgnoreCase("text"))
            {
                if(!tokens.hasMoreTokens())
                {
                    // allow for a blank text label
                    text = "\u0000"; // need to put in something, though
                }
                else
                {
                    text = readRemainder(tokens);
                }
                if(text.length() > 14)
                {
                    sendError(response, "Text label too long. A maximum of 14 characters is supported.");
                    return false;
                }
                labelSource = 1; // "text"
            }
            else if(s.equalsIgnoreCase("icon"))
            {
                icon = requireIntegerInRange(nextArgument(tokens), response, "<icon-selector>", 0, 0xffff);

                labelSource = 2; // "icon"
            }
            else if(s.equalsIgnoreCase("dynamic"))
            {
                labelSource = 3; // "dynamic"

                icon = requireIntegerInRange(nextArgument(tokens), response, "<icon-selector>", 0, 0xffff);
                iconWidth = requireIntegerInRange(nextArgument(tokens), response, "<icon-width>", 1, 0xff);
                iconHeight = requireIntegerInRange(nextArgument(tokens), response, "<icon-height>", 1, 0xff);
                iconVoffset = requireIntegerInRange(nextArgument(tokens), response, "<vertical-offset>", 0, 0xff);
                s = requireString(nextArgument(tokens), response, "<dynamic-icon>");
                dynamicIcon = new DynamicLabel();
                try
                {
                    if((s == null | s.length() < 2))
                    {
                        throw new NumberFormatException("missing label");
                    }
                    if(iconWidth <= 0 || iconWidth > 240)
                    {
                        throw new NumberFormatException("invalid icon width");
                    }
                    if(iconHeight <= 0 || iconHeight > 0x3c)
                    {
                        throw new NumberFormatException("invalid icon height");
                    }
                    dynamicIcon.width = iconWidth;
                    dynamicIcon.height = iconHeight;
                    if(s.length() != ((iconWidth * iconHeight + 7) / 8) << 1)
                    {
                        throw new NumberFormatException("label size does not match icon height/width");
                    }
                    for(int i = 0; i < s.length() / 2; i++)
                    {
                        dynamicIcon.bytes[i] = Integer.parseInt(s.substring(i << 1, (i << 1) + 2), 16);
                    }
                    dynamicIcon.hexData = s;
                }
                catch(NumberFormatException e)
                {
                    sendError(response, "bad format for dynamic icon: " + e.getMessage());
                    return false;
                }
            }
            else if(s.equalsIgnoreCase("set_language"))
            {
                labelSource = 4; // "set_language"
            }
            else
            {
                opt = requireIntegerInRange(s, response, "<options>", 0, 255);

                labelSource = 5; // "option"

                if(!tokens.hasMoreTokens())
                {
                    optVal = null;
                }
                else
                {
                    optVal = tokens.nextToken();
                    if(optVal.length() > 28)
                    {
                        sendError(response, "Hex bytes label too long. A maximum of 14 characters is supported.");
                        return false;
                    }
                }
            }
        }
        catch(ArgException e)
        {
            return false;
        }
        for(Enumeration applications = al.events.elements(); applications.hasMoreElements();)
        {
            ManagedObject o;
            if((o = (ManagedObject)applications.nextElement()) instanceof LabelSupportingApplication)
            {
                LabelSupportingApplication application = (LabelSupportingApplication)o;
                try
                {
                    switch(labelSource)
                    {
                        case 1:
                            application.sendEncodedLabel(lang, grp, sel, layer, text, response.createResultInfo());
                            break;

                        case 2:
                            application.sendLabelCommand(lang, grp, sel, layer, icon, response.createResultInfo());
                            break;

                        case 3:
                            application.sendDynamicLabel(lang, grp, sel, layer, dynamicIcon, icon, iconWidth, iconHeight, iconVoffset, response.createResultInfo());
                            break;

                        case 4:
                            application.sendLabelReset(lang, grp, sel, response.createResultInfo());
                            break;

                        case 5:
                            application.sendLabelTextCommand(lang, grp, sel, layer, opt, optVal, response.createResultInfo());
                            break;

                        default:
                            sendError(response, "bad option");
                            return false;
                    }
                    sendOk(response);
                }
                catch(MethodParameterException e)
                {
                    response.setPendingReply(405, id + " (" + e.getMessage() + ")");
                }
                catch(MethodException e)
                {
                    response.setPendingReply(408, id + " (" + e.getMessage() + ")");
                }
            }
            else
            {
                response.setPendingReply(402, id);
            }
        }

        return false;
    }
}
