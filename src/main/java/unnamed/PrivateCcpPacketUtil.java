package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;

/**
 * CCP-specific helper methods for packets; this class cannot be
 * instantiated from outside.
 */
public final class PrivateCcpPacketUtil extends PacketOps {

    private CBusNetworkUnraveller unraveller;

    /**
     * Because the constructor is private, only this class itself can create an instance.
     */
    private PrivateCcpPacketUtil(CBusNetworkUnraveller unraveller) {
        super(unraveller);
    }
}
