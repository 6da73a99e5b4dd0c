/*
 * Models a key scene unit whose groups come from the scene tables stored on the unit. validate
 * reads four scene operand counts from offset 171. For each scene it then reads that scene's
 * operand block and walks it as a sequence of codes, each followed by a group address. Every group
 * found is fetched or created in the lighting application at the unit's first address, told the
 * unit was added, and kept once in scenes, which getGroupList reports. readSceneMappings repeats
 * the same walk, and readLevels performs no read.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.AccessToken;
import unnamed.ApplicationGroup;
import unnamed.CBusApplication;

public class CBusKeySceneUnit extends CBusInputUnit
{
    /**
     * Holds each scene destination group once, in the order it was first found.
     */
    private Vector<ApplicationGroup> scenes = new Vector<ApplicationGroup>();

    public CBusKeySceneUnit(CBusNetwork network, int signature, String typeString, String label, int type, int networkAddress, int unitAddress)
    {
        super(network, signature, typeString, label, type, networkAddress, unitAddress);
    }

    private CBusKeySceneUnit(int signature, CBusNetwork network)
    {
        super(signature, network);
    }

    @Override
    public final boolean validate(AccessToken context)
    {
        int i, sceneCount[], operandOffset, groupSizes[];

        operandOffset = 171;

        // Resolved before the reads. When it is not a lighting application, the operands are still
        // read and checked but no group is recorded.
        CBusApplication application = network.getApplication(this.addresses[0], true);

        sceneCount = this.readValues(context, operandOffset, 4);
        if (sceneCount == null)
            return false;
        for (i = 0; i < 4; i++)
        {
            // Each scene owns an 18-entry block after the four counts: scene 0 starts at 175,
            // scene 1 at 193 and scene 3 at 229.
            operandOffset = 171 + 4 + i * 18;
            int bytes[];
            int addressCount = 0, operandsLeft = sceneCount[i];
            int size;

            groupSizes = new int[18];
            // A count of 0 or below, or above 18, skips that scene without failing validation.
            if (operandsLeft <= 0 || operandsLeft > 18)
                continue;
            for (; operandsLeft > 0;)
            {
                // read from the offset before it is advanced for the next chunk
                int readOffset = operandOffset;

                // Reads at most eight values per request; for example, a count of 18 for scene 0
                // reads 8 at 175, 8 at 183 and 2 at 191.
                if (operandsLeft < 8)
                {
                    size = operandsLeft;
                    operandsLeft = 0;
                } else
                {
                    size = 8;
                    operandsLeft -= 8;
                    operandOffset += 8;
                }
                // A failed read aborts the whole validation with false.
                if ((bytes = this.readValues(context, readOffset, size)) == null)
                    return false;
                for (int j = 0; j < size; j++)
                    groupSizes[addressCount++] = bytes[j];
            }
            operandsLeft = sceneCount[i];
            // Stops before the last entry so that groupSizes[j + 1] stays within the count; a
            // single-entry scene is never parsed.
            for (int j = 0; j < operandsLeft - 1;)
            {
                int group;

                switch (groupSizes[j])
                {
                    // These codes take two entries: the code and the group.
                    case 1:
                    case 0x9:
                    case 0x79:
                        group = groupSizes[j + 1];
                        j += 2;
                        break;

                    // These codes take three entries; the group is the second, and the third is
                    // skipped.
                    case 2:
                    case 0xa:
                    case 0x12:
                    case 0x1a:
                    case 0x2a:
                    case 0x32:
                    case 0x3a:
                    case 0x42:
                    case 0x4a:
                    case 0x52:
                    case 0x5a:
                    case 0x62:
                    case 0x6a:
                    case 0x72:
                    case 0x7a:
                        group = groupSizes[j + 1];
                        j += 3;
                        break;

                    // An unlisted code fails validation at once, and groups already added from
                    // earlier entries or scenes stay in scenes.
                    default:
                        return false;
                }
                if (application instanceof CBusLightingApplication)
                {
                    CBusLightingApplication app = (CBusLightingApplication) application;
                    ApplicationGroup destination = app.getGroup(group);

                    // The result of createGroup is not used; the group is looked up again below
                    // and stays unlinked if that still gives null.
                    if (destination == null)
                        app.createGroup(group);
                    destination = app.getGroup(group);
                    if (destination != null)
                    {
                        // onUnitAdded is called on every occurrence, even for a group already in
                        // scenes, while notifyChanged fires only for a new one.
                        destination.onUnitAdded(this);
                        if (!scenes.contains(destination))
                        {
                            notifyChanged();
                            scenes.addElement(destination);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Performs the same scene walk as validate, with the same offsets, limits and failure cases.
     */
    private boolean readSceneMappings(AccessToken context)
    {
        int i, sceneCount[];
        int operandOffset, groupSizes[];

        operandOffset = 171;

        CBusApplication application = network.getApplication(this.addresses[0], true);

        sceneCount = this.readValues(context, operandOffset, 4);
        if (sceneCount == null)
            return false;
        for (i = 0; i < 4; i++)
        {
            operandOffset = 171 + 4 + i * 18;
            int bytes[];
            int addressCount = 0, operandsLeft = sceneCount[i];
            int size;

            groupSizes = new int[18];
            if (operandsLeft <= 0 || operandsLeft > 18)
                continue;
            for (; operandsLeft > 0;)
            {
                // read from the offset before it is advanced for the next chunk
                int readOffset = operandOffset;

                if (operandsLeft < 8)
                {
                    size = operandsLeft;
                    operandsLeft = 0;
                } else
                {
                    size = 8;
                    operandsLeft -= 8;
                    operandOffset += 8;
                }
                if ((bytes = this.readValues(context, readOffset, size)) == null)
                    return false;
                for (int j = 0; j < size; j++)
                    groupSizes[addressCount++] = bytes[j];
            }
            operandsLeft = sceneCount[i];
            for (int j = 0; j < operandsLeft - 1;)
            {
                int group;

                switch (groupSizes[j])
                {
                    case 1:
                    case 0x9:
                    case 0x79:
                        group = groupSizes[j + 1];
                        j += 2;
                        break;

                    case 2:
                    case 0xa:
                    case 0x12:
                    case 0x1a:
                    case 0x2a:
                    case 0x32:
                    case 0x3a:
                    case 0x42:
                    case 0x4a:
                    case 0x52:
                    case 0x5a:
                    case 0x62:
                    case 0x6a:
                    case 0x72:
                    case 0x7a:
                        group = groupSizes[j + 1];
                        j += 3;
                        break;

                    default:
                        return false;
                }
                if (application instanceof CBusLightingApplication)
                {
                    CBusLightingApplication app = (CBusLightingApplication) application;
                    ApplicationGroup destination = app.getGroup(group);

                    if (destination == null)
                        app.createGroup(group);
                    destination = app.getGroup(group);
                    if (destination != null)
                    {
                        destination.onUnitAdded(this);
                        if (!scenes.contains(destination))
                        {
                            notifyChanged();
                            scenes.addElement(destination);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final boolean readLevels(AccessToken context)
    {
        // Reports success without reading anything from the unit.
        return true;
    }

    @Override
    public final String getGroupList()
    {
        // For example, scenes for groups 3 and 7 build "3,7," and return "3,7"; with no scenes the
        // result is empty.
        String result = "";
        Enumeration scenes = this.scenes.elements();

        while (scenes.hasMoreElements())
        {
            ApplicationGroup scene = (ApplicationGroup) scenes.nextElement();

            result += Integer.toString(scene.getAddress()) + ",";
        }
        if (result.length() > 1)
            return result.substring(0, result.length() - 1);
        else
            return result;
    }
}
