package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkException;

/**
 * A unit that is the local bus interface of its network: it holds the interface set-up
 * (options, local SAL) and sends it again after a power-up or a parameter change.
 */
public interface PciLocal {
    /** Sends the interface set-up parameters. */
    void initialisePci(AccessToken token) throws CBusNetworkException;

    /** Sends the set-up again after a power-up. */
    void reinitialisePci(AccessToken token);

    /** Handles a detected change of the interface parameters. */
    void onPciParameterChange(AccessToken token);

    /** Checks and stores the current interface set-up. */
    void storePciSetup(AccessToken token);

    /** Resends the whole set-up to the interface at address. */
    boolean resendPciSetup(AccessToken token, int address);

    /** True when local SAL forwarding is on. */
    boolean isLocalSal();

    /** Turns local SAL forwarding on or off. */
    void setLocalSal(AccessToken token, boolean enabled) throws CBusNetworkException;
}
