package com.brinono.cgate.cbus.app;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * This class implements the command sequence that is used to
 * send a GUI label to a CBus unit. It uses the following
 * template:
 *
 * <code>\05 ADDR 00 LEN RC PFLAGS [OPT] LANG DATA</code>
 */
public class CBusLabelCommand
    extends AddressedCommand
{
    public CBusLabelCommand(CBusUnitInfo theUnitInfo)
    {
        super(theUnitInfo);

        // Label commands neither wait for an acknowledgement nor expect a reply.
        awaitConfirm = false;
        responded = false;
    }

    /**
     * This method sets up the command. You call it before
     * attempting to execute this unit.
     *
     * @param theAddress the C-Bus address of the unit to which
     *        the command is to be sent
     */
    public final void setLabel(
        int theAddress,
        int locale,
        int textOrIcon,
        int textOrIconParams,
        int dynamicIconInfo,
        int layer,
        String newLabel)
    {
        address = toHexByte(theAddress);

        // The header holds 0xa0 ORed with the byte count after it; a 3-byte label with no dynamic
        // icon gives 0xa0 | 6.
        payload =
            (((dynamicIconInfo >= 0) ? headerByte(true, newLabel.length() / 2) : headerByte(false, newLabel.length() / 2))
             + toHexByte(textOrIcon)
             + toHexByte(buildFlags(textOrIconParams, dynamicIconInfo, layer))
             + ((dynamicIconInfo < 0) ? "" : toHexByte(dynamicIconInfo))
             + toHexByte(locale)
             + newLabel);

        // The command is \05, the unit address, 00, then the payload as hex.
        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // dataLength is set to the index of the final payload byte.
        dataLength = payload.length() / 2 - 1;
    }

    private static String headerByte(boolean isDynamicIcon, int length)
    {
        // The extra count is the text/icon byte, the flags, the locale and, with a dynamic icon,
        // its info byte.
        return toHexByte(0xa0 | (isDynamicIcon ? (length + 4) : (length + 3)));
    }

    public final void setWordLabel(
        int theAddress,
        int locale,
        int textOrIcon,
        int dynamicIconInfo,
        int layer,
        int newLabel)
    {
        setLabel(
            theAddress,
            locale,
            textOrIcon,
            2,
            dynamicIconInfo,
            layer,
            "01" + toHexByte((newLabel >> 8) & 0xff) + toHexByte(newLabel & 0xff));
    }

    public final void setExtendedLabel(
        int theAddress,
        int locale,
        int textOrIcon,
        int dynamicIconInfo,
        int layer,
        int ligAddress,
        int applicationId,
        int startChild,
        int numberOfChildren,
        String label)
    {
        setLabel(
            theAddress,
            locale,
            textOrIcon,
            4,
            dynamicIconInfo,
            layer,
            toHexByte((ligAddress >> 8) & 0xff) + toHexByte(ligAddress & 0xff) + toHexByte(applicationId) + toHexByte(startChild) + toHexByte(numberOfChildren) + label);
    }

    public final void setTextLabel(
        int theAddress,
        int locale,
        int textOrIcon,
        int dynamicIconInfo,
        int layer,
        String newLabel)
    {
        address = toHexByte(theAddress);

        payload =
            (toHexByte((0xa0 | (2 + newLabel.length() / 2)) + ((dynamicIconInfo < 0) ? 0 : 1))
             + toHexByte(locale)
             + toHexByte(buildFlags(4, dynamicIconInfo, layer))
             + ((dynamicIconInfo < 0) ? "" : toHexByte(dynamicIconInfo))
             + newLabel);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = payload.length() / 2 - 1;
    }

    final static private int buildFlags(int textOrIcon, int dynamicIconInfo, int layer)
    {
        // Bit 0 marks a dynamic icon, bits 5 and 6 hold the layer, and a layer outside 0 to 3 is
        // left out.
        return (textOrIcon |
                    ((dynamicIconInfo < 0) ? 0 : 1) |
                        ((layer < 0 || layer > 3) ? 0 : (layer << 5)));
    }
}
