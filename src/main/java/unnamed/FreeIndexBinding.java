/*
 * On each read, scans the applications slots from 0 to maxApplications - 1 and stores the first
 * index holding null in freeApplicationProperty; if every slot is filled, the property keeps its
 * old value.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class FreeIndexBinding extends ParameterCallback
{
    public FreeIndexBinding( CBusBaseNetwork baseNetwork )
    {
        this.facingIndex = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        for (int i = 0; i < CBusBaseNetwork.maxApplications; i++)
        {
            if (this.facingIndex.applications[ i ] == null)
            {
                this.facingIndex.freeApplicationProperty.value = i;
                return;
            }
        }
    }

    private CBusBaseNetwork facingIndex;
}
