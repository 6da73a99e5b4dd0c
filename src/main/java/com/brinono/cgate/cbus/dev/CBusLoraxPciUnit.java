/*
 * Models a network gateway unit that holds an IP address and a MAC address and exposes both as
 * read-only text properties, formatted on each read. readAddresses fills both arrays from a single
 * ten-value read, and the string getters render the same values. configure writes three PCI
 * registers. reinitialisePci and onPciParameterChange rerun it and then call syncToLevel with 9,
 * ignoring any configure failure.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.SysEvent;

import unnamed.AccessToken;
import unnamed.CBusRequest;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class CBusLoraxPciUnit extends CBus2PCILocal
{
    int[] ipAddress = new int[4];
    int[] macAddress = new int[6];
    StringParameter ipAddressSetting = new StringParameter(
            "IpAddress",        // setting's name
            "The IP address of this gateway",        // setting's description
            3,
            8,
            new ParameterCallback()
            {
                @Override
                public final void onRead()
                {
                    ipAddressSetting.value = ipAddress[0] + "." + ipAddress[1] + "." + ipAddress[2] + "." + ipAddress[3];
                }
            },
            "");
    /**
     * Built in the constructor rather than here, then registered after ipAddressSetting.
     */
    StringParameter macAddressSetting;

    public CBusLoraxPciUnit(CBusNetwork network, int signature, String typeString, String label, int type, int networkAddress, int unitAddress)
    {
        super(network, signature, typeString, label, type, networkAddress, unitAddress);
        this.properties.register(ipAddressSetting);
        macAddressSetting = new StringParameter(
                "MacAddress",        // setting's name
                "The MAC address of this gateway",        // setting's description
                3,
                8,
                new ParameterCallback()
                {
                    @Override
                    public final void onRead()
                    {
                        // Each byte prints as two uppercase hex digits; for example, 10, 26 and
                        // 255 give 0A, 1A and FF.
                        macAddressSetting.value = String.format("%02X", macAddress[0]) + ":" + String.format("%02X", macAddress[1]) + ":" + String.format("%02X", macAddress[2]) + ":" + String.format("%02X", macAddress[3]) + ":" + String.format("%02X", macAddress[4]) + ":" + String.format("%02X", macAddress[5]);
                    }
                },
                "");
        this.properties.register(macAddressSetting);
    }

    private boolean readIpAddress(AccessToken context)
    {
        int raw[];
        CBusRequest req = new CBusRequest();

        req.context = context;
        req.setNetwork(this.getNetwork());
        // A single attempt with no auto-repeat, no retries and a timeout of 2000, so a missing
        // reply fails quickly.
        req.setAutoRepeat(false);
        req.setTimeout(2000);
        req.retries = 0;
        try
        {
            // Reads eight values from location 251 and hands them to decodeFirmwareVersion; only
            // the firmware version is updated.
            req.read(unitAddress, 251, 8);

            raw = req.getValues(251, 8);

            if (raw != null && raw.length == 8)
            {
                setFirmwareVersion(decodeFirmwareVersion(raw));
                return true;
            }
        } catch (CBusCommandException e)
        {
        }
        // Reached when the command throws or returns anything but eight values, and nothing is
        // changed then.
        return false;
    }

    @Override
    public final boolean isValid(AccessToken context, int entityType)
    {
        boolean valid = true;

        // Only state and address are checked, and both run even if the first fails.
        valid &= checkState(context);
        valid &= checkAddress(context, entityType);
        return valid;
    }

    @Override
    protected final boolean refreshState(AccessToken context)
    {
        // Reports success without reading from the unit.
        return true;
    }

    @Override
    public final void configure(AccessToken context) throws CBusNetworkException
    {
        // The network is marked initialised before the register writes, and the writes go out in this order.
        network.pciInitialised = true;
        this.writeParameter(context, 48, 0x55);
        this.writeParameter(context, 66, 5);
        this.writeParameter(context, 33, 255);
    }

    @Override
    public final void storePciSetup(AccessToken context)
    {

    }

    @Override
    public final void reinitialisePci(AccessToken context)
    {
        try
        {
            configure(context);
        } catch (CBusNetworkException e)
        {
        }
        // Runs even when configure throws, since that exception is discarded.
        syncToLevel(context, 9);
    }

    @Override
    public final void onPciParameterChange(AccessToken context)
    {
        // State is set before reconfiguring; then the change is logged and the unit is resynced as
        // in reinitialisePci.
        setState(2);
        SysEvent.log(3, 0x355, signature, "PCI parameter change detected");
        try
        {
            configure(context);
        } catch (CBusNetworkException e)
        {
        }
        syncToLevel(context, 9);
    }


    @Override
    public final boolean isLocalSal()
    {
        // This gateway never reports a local SAL, and setLocalSal below ignores its arguments.
        return (false);
    }


    @Override
    public final void setLocalSal(AccessToken context, boolean isPrimary)
    {

    }

    private boolean readAddresses(AccessToken context)
    {
        int raw[];
        CBusRequest req = new CBusRequest();

        req.context = context;
        req.setNetwork(this.getNetwork());
        req.setAutoRepeat(false);
        req.setTimeout(2000);
        req.retries = 0;
        try
        {
            // One read of ten values at 0xfa: the first four are the IP octets and the last six
            // are the MAC bytes.
            req.read(unitAddress, 0xfa, 10);

            raw = req.getValues(0xfa, 10);

            // A short or missing reply leaves both addresses as they were.
            if (raw != null && raw.length == 10)
            {
                setIpAddress(raw[0], raw[1], raw[2], raw[3]);
                setMacAddress(raw[4], raw[5], raw[6], raw[7], raw[8], raw[9]);

                return true;
            }
        } catch (CBusCommandException e)
        {
        }
        return false;
    }

    private void setIpAddress(int a, int b, int c, int d)
    {
        ipAddress[0] = a;
        ipAddress[1] = b;
        ipAddress[2] = c;
        ipAddress[3] = d;
    }

    private void setMacAddress(int a, int b, int c, int d, int e, int f)
    {
        macAddress[0] = a;
        macAddress[1] = b;
        macAddress[2] = c;
        macAddress[3] = d;
        macAddress[4] = e;
        macAddress[5] = f;
    }


    public final String getIpAddressString()
    {
        String result;

        result = ipAddress[0] + "." + ipAddress[1] + "." + ipAddress[2] + "." + ipAddress[3];
        return (result);
    }

    public final String getMacAddressString()
    {
        String result;

        // Same colon-separated hex text as the MacAddress property.
        result = String.format("%02X", macAddress[0]) + ":"
                + String.format("%02X", macAddress[1]) + ":"
                + String.format("%02X", macAddress[2]) + ":"
                + String.format("%02X", macAddress[3]) + ":"
                + String.format("%02X", macAddress[4]) + ":"
                + String.format("%02X", macAddress[5]);

        return (result);
    }
}
