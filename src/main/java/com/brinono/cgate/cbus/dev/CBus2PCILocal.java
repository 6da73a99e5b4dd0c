package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;

import unnamed.AccessToken;

/**
 * The network's local interface as a unit: it writes the interface set-up parameters (options
 * 0x30, application filter 0x42, 0x21) and sends them again after a power-up or a change.
 */
public class CBus2PCILocal extends CBus2Unit implements unnamed.PciLocal {

    /** Whether the interface supports the extended options. */
    public boolean optionsSupported = false;
    /** Whether the extended options are wanted (pci-flow-control). */
    public boolean optionsEnabled = false;
    /**
     * Set from pci.local-sal (default yes) on every configure, and by setLocalSal.
     */
    private boolean localSal = false;

    public CBus2PCILocal(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBus2PCILocal(int address, CBusNetwork network) {
        super(address, network);
    }

    /** True for an interface reached over the bus rather than directly. */
    public boolean isRemote() {
        return false;
    }

    /** Reads the option support of the interface before it is configured. */
    protected void prepareInterface(AccessToken at) {
        optionsSupported = hasCapability(3);
        optionsEnabled = network != null && "yes".equalsIgnoreCase(network.getConfigValue("pci-flow-control", "no"));
        localSal = network != null && "yes".equalsIgnoreCase(network.getConfigValue("pci.local-sal", "yes"));
    }

    /** Writes the interface set-up. */
    public void configure(AccessToken at) throws CBusNetworkException {
        // Settings are re-read first, so every send or resend reflects the current configuration
        // values.
        prepareInterface(at);
        // 0x55 is sent only when the interface supports the options and pci-flow-control is yes;
        // otherwise 0x11 is sent.
        writeParameter(at, 0x30, (optionsSupported && optionsEnabled) ? 0x55 : 0x11);
        // This uses the same value pair as setLocalSal.
        writeParameter(at, 0x42, localSal ? 0x07 : 0x05);
        writeParameter(at, 0x21, 0xFF);
    }

    @Override
    public void initialisePci(AccessToken at) throws CBusNetworkException {
        configure(at);
    }

    @Override
    public void reinitialisePci(AccessToken at) {
        try {
            configure(at);
        } catch (CBusNetworkException e) {
            // Failures are not thrown from here; the message is kept in errorText.
            errorText = e.getMessage();
        }
    }

    @Override
    public void onPciParameterChange(AccessToken at) {
        reinitialisePci(at);
    }

    @Override
    public void storePciSetup(AccessToken at) {
    }

    @Override
    public boolean resendPciSetup(AccessToken at, int address) {
        try {
            // Returns true only when all three writes succeed.
            configure(at);
            return true;
        } catch (CBusNetworkException e) {
            return false;
        }
    }

    @Override
    public boolean isLocalSal() {
        return localSal;
    }

    @Override
    public void setLocalSal(AccessToken at, boolean enabled) throws CBusNetworkException {
        // The field changes only after the write succeeds, so a failed write leaves isLocalSal as
        // it was.
        writeParameter(at, 0x42, enabled ? 0x07 : 0x05);
        localSal = enabled;
    }
}
