package com.brinono.cgate.cbus.app;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * This class implements the command sequence that is used to
 * send a Unicode label to a CBus unit.
 */
public class CBusUnicodeLabelCommand
    extends AddressedCommand
{
    public CBusUnicodeLabelCommand(CBusUnitInfo theUnitInfo)
    {
        super(theUnitInfo);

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
        int textType,
        int textOrIcon,
        int dynamicIconInfo,
        int layer,
        String newLabel)
    {
        address = toHexByte(theAddress);

        // Unlike the plain label command, the locale comes after textOrIcon and the text type sits
        // just before the label.
        payload =
            (((dynamicIconInfo >= 0) ? headerByte(true, newLabel.length() / 2) : headerByte(false, newLabel.length() / 2))
             + toHexByte(textOrIcon)
             + toHexByte(locale)
             + toHexByte(buildGroupFlag(dynamicIconInfo, layer))
             + ((dynamicIconInfo < 0) ? "" : toHexByte(dynamicIconInfo))
             + toHexByte(textType)
             + newLabel);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = payload.length() / 2 - 1;
    }

    private static String headerByte(boolean isDynamicIcon, int length)
    {
        // Unicode labels use 0xc0 in the header and count one more byte than the plain label
        // command.
        return toHexByte(0xc0 | (isDynamicIcon ? (length + 5) : (length + 4)));
    }

    final static private int buildGroupFlag(int dynamicIconInfo, int layer)
    {
        // Bit 7 marks a dynamic icon; the layer is ORed in unchecked.
        return (((dynamicIconInfo < 0) ? 0 : 0x80) | layer);
    }
}
