/*
 * On each read, scans the units slots from 0 to maxUnits - 1 and writes the first index holding
 * null into freeUnitProperty; if none is free, the previous value stays.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class FreeSlotBinding extends ParameterCallback
{
    public FreeSlotBinding( CBusBaseNetwork baseNetwork )
    {
        this.facingSlot = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
        {
            if (this.facingSlot.units[ i ] == null)
            {
                this.facingSlot.freeUnitProperty.value = i;
                return;
            }
        }
    }

    private CBusBaseNetwork facingSlot;
}
