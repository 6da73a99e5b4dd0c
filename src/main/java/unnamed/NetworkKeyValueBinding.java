/*
 * Rebuilds the network's statsProperty text from its commandStats counts each time the property is
 * read.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

import java.util.Enumeration;

public final class NetworkKeyValueBinding extends ParameterCallback
{
    public NetworkKeyValueBinding( CBusBaseNetwork baseNetwork )
    {
        this.networkValue = baseNetwork;
    }

    @Override
    public final void onRead()
    {
        StringParameter stringParameter = this.networkValue.statsProperty;
        CounterMap cm = this.networkValue.commandStats;
        String saTmp = "";
        // Each key adds ":name=count", so counts tx=3 and rx=5 give ":tx=3:rx=5" in the map's key
        // order, and an empty map gives an empty string.
        for (Enumeration e = cm.counts.keys(); e.hasMoreElements() ;)
        {

            String name = (String) e.nextElement();

            // A missing count starts at zero
            if (cm.counts.get( name ) == null)
            {
                cm.counts.put( name, new Long( 0L ) );
            }

            saTmp = saTmp + ":" + name +
                    "=" + cm.counts.get( name ).toString();
        }
        stringParameter.value = saTmp;

    }

    private CBusBaseNetwork networkValue;
}
