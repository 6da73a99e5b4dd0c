/*
 * Network control unit type that adds nothing to CBusNccUnit; its constructor passes every
 * argument straight through.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusLoraxNccUnit extends CBusNccUnit
{
    public CBusLoraxNccUnit(CBusNetwork network, int signature, String typeString, String label, int type, int networkAddress, int unitAddress)
    {
        super(network, signature, typeString, label, type, networkAddress, unitAddress);
    }
}
