package com.brinono.cgate.cbus.app;

import unnamed.ApplicationGroup;
import unnamed.CBusApplication;
import unnamed.PhantomNetwork;

public class CBusPhantomGroup
    extends ApplicationGroup
    implements PhantomNetwork
{
    /** The unit whose command led to this group being created. */
    public int address;

    public CBusPhantomGroup(
        int networkId,
        CBusApplication theParentApplication,
        int theUnitAddress)
    {
        super(networkId, theParentApplication);

        // The unit address is stored apart from the network id handed to the parent group.
        address = theUnitAddress;
    }
}
