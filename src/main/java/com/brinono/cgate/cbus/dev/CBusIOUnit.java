/*
 * Models an input/output unit that belongs to an area and links up to sixteen group slots to
 * lighting groups. validate checks the area, reads the unit's group addresses from offset 80 and
 * passes each one through setGroup. setGroup swaps the slot's ApplicationGroup, telling the old
 * group the unit was removed and the new group it was added. readLevels reads one level per slot
 * from offset 20 into both the unit's settings and the linked groups, and onEvent updates those
 * settings from incoming events. The Area and Groups properties compute their values on each read
 * from master and the groups array.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.ApplicationGroup;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.IntParameter;
import unnamed.ParameterCallback;
import unnamed.ReadLevelCommand;
import unnamed.StringParameter;

public class CBusIOUnit extends CBusBaseUnit
        {
            IntParameter areaSetting = new IntParameter(
                    "Area",    // name
                    "The area address for this unit", // description
                    2,
                    8,
                    new ParameterCallback() // to supply the area address setting with a value dynamically
                    {
                        @Override
                        public final void onRead()
                        {
                            // With no master the area reads as 0xff.
                            if (master != null)
                                areaSetting.value = master.getAddress();

                            else
                                areaSetting.value = 0xff;
                        }
                    },
                    0,
                    0,
                    Integer.MAX_VALUE);
            StringParameter groupListSetting = new StringParameter(
                "Groups",                // setting's name
                "List of groups used by this unit",                // setting's description
                2,
                8,
                new ParameterCallback() // to supply the group list setting with a value dynamically
                {
                    @Override
                    public final void onRead()
                    {
                        groupListSetting.value = getGroupList();
                    }
                }, "");
    /**
     * Parallel to groupAddresses: slot i holds the group looked up for groupAddresses[i], or null
     * when none was found or the slot was cleared.
     */
    ApplicationGroup groups[] = new ApplicationGroup[16];

    public CBusIOUnit(CBusNetwork network, int signature, String typeString, String label, int type, int networkAddress, int unitAddress)
    {
        super(network, signature, typeString, label, type, networkAddress, unitAddress);
        this.properties.register(areaSetting); // add the Area setting to the list of usable properties
        this.properties.register(groupListSetting); // add the groups setting to the list of usable properties
    }

    public CBusIOUnit(int unitAddress, CBusNetwork network)
    {
        super(unitAddress, network);
        this.properties.register(areaSetting); // add the Area setting to the list of usable properties
        this.properties.register(groupListSetting);    // add the groups setting to the list of usable properties
    }

    boolean readGroupAddresses(AccessToken context)
    {
        int[] groups;

        // A failed read leaves every slot untouched and returns false.
        groups = this.readValues(context, 80, groupCount);
        if (groups == null)
            return false;
        for (int i = 0; i < groupCount; i++)
        {
            this.setGroup(i, groups[i]);
        }
        return true;
    }

    @Override
    public final boolean validate(AccessToken context)
    {
        boolean valid = true;

        // &= keeps evaluating, so the group read and state check run even when the area check
        // fails.
        valid &= checkArea(context);
        valid &= readGroupAddresses(context);
        valid &= checkState(context);
        return valid;
    }

    protected final void setGroup(int offset, int address)
    {
        // forceUpdate makes the slot be rebuilt even when the address is unchanged, but changed is
        // raised only for a real change of address.
        if (groupAddresses[offset] != address || forceUpdate)
        {
            changed |= (groupAddresses[offset] != address);
            // The old group is detached before the slot is cleared, so it no longer lists this
            // unit.
            if (groups[offset] != null)
                groups[offset].onUnitRemoved(this);
            groups[offset] = null;
            notifyChanged();
            groupAddresses[offset] = address;
            // Looks up the group only in the lighting application at this unit's first address;
            // otherwise the slot stays empty.
            CBusApplication application = network.getApplication(this.addresses[0], true);

            if (application instanceof CBusLightingApplication)
            {
                CBusLightingApplication app = (CBusLightingApplication) application;

                this.groups[offset] = app.getGroup(address);
            }
            if (this.groups[offset] != null)
                this.groups[offset].onUnitAdded(this);
        }
        // Runs on every call, even when the address was unchanged, so a linked group always gets
        // setState(3).
        if (groups[offset] != null)
            this.groups[offset].setState(3);
    }

    @Override
    public boolean readLevels(AccessToken context)
    {
        ReadLevelCommand socc = new ReadLevelCommand();
        int[] levels;

        socc.context = context;
        socc.setNetwork(network);
        // Reads groupCount levels starting at location 20, and getValues below must use the same
        // location and count.
        socc.buildRead(unitAddress, 20, this.groupCount);
        try
        {
            socc.execute();
        } catch (CBusCommandException e)
        {
            // A failed command is reported and no level is updated.
            e.report();
            return false;
        }
        levels = socc.getValues(20, this.groupCount);
        if (levels == null)
            return false;
        for (int i = 0; i < this.groupCount; i++)
        {
            // Both the unit's own setting and the linked group receive the level; unlinked slots
            // update only the setting.
            settings[i].value = levels[i];
            if (groups[i] != null)
                groups[i].setLevel(levels[i]);
        }
        return true;
    }

    @Override
    public void onEvent(int type, int group, int level, CBusUnitInfo info)
    {
        int i;

        // When type equals this unit's network address, the event is relayed to the linked groups;
        // otherwise type is taken as a group address.
        if (type == networkAddress)
        {
            for (i = 0; i < groupCount; i++)
                if (groups[i] != null)
                    if (groups[i].getAddress() != type) // don't send events to our own groups
                        groups[i].updateLevel(group, unitAddress, level);
        } else
        {    // it must be for one of our groups
            // Every slot holding that group address takes the level, so duplicate slots all
            // change.
            for (i = 0; i < groupCount; i++)
                if (groupAddresses[i] == type)
                    settings[i].value = level;
        }
    }

    @Override
    public final void clear()
    {
        // Each slot is reset and its group is told the unit left; no change notification is sent
        // here.
        for (int i = 0; i < groupCount; i++)
        {
            groupAddresses[i] = 0xFF;        // clear group address
            if (groups[i] != null)            // clear group
            {
                groups[i].onUnitRemoved(this);
                groups[i] = null;
            }
        }
    }

    @Override
    public String getGroupList()
    {
        String result = "";

        for (int i = 0; i < groupCount; i++)
            if (groups[i] != null)
                result += Integer.toString(groups[i].getAddress()) + ",";
        // Drops the trailing comma: for example, groups 1 and 5 build "1,5," and return "1,5".
        if (result.length() > 1)
            return result.substring(0, result.length() - 1);
        else
            return result;
    }
}
