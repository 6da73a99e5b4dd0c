/*
 * Models a general input unit whose channels hold raw readings. The constructor registers a
 * Channels property and a ReadRawValues method, then fills the channels array with one GIUChannel
 * per channel, using the type argument as the channel count. Raw values come from readRawValues,
 * which reads four values from the unit and copies them into the matching channels. It runs on
 * every refreshState and whenever the exposed method is called. resolveTerminal maps "*" or a
 * channel number onto those channel objects, and isValid resets each channel up to channelCount to
 * -1 when any check fails.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

import unnamed.AccessToken;
import unnamed.AddressResolver;
import unnamed.CBusGenericUnit;
import unnamed.CBusRequest;
import unnamed.EntityList;
import unnamed.ExposedMethod;
import unnamed.ManagedObject;
import unnamed.MethodResult;
import unnamed.ParameterCallback;
import unnamed.ResponseListener;
import unnamed.StringParameter;

public class CBusGeneralInputUnit extends CBusOEMHazzaUnit implements CBusGenericUnit
{
    /**
     * The value is recomputed on each read from the channels that exist, so it follows channel
     * creation without being stored.
     */
    StringParameter channelListSetting = new StringParameter("Channels",        // setting's name
                                                       "List of channels made available by this unit",        // setting's description
                                                       2,
                                                       8,
                                                       new ParameterCallback()
                                                       {
                                                           @Override
                                                           public final void onRead()
                                                           {
                                                               channelListSetting.value = getChannelAddresses();
                                                           }
                                                       },
                                                       "");
    private ExposedMethod readRawValuesMethod;
    /**
     * Read only when each instance's channels array is created, so the array length is fixed from
     * then on even if this field changes.
     */
    public static int maxChannels = 16;
    /**
     * Slots from channelCount upward stay null, so code reading channels must check for null.
     */
    public GIUChannel channels[] = new GIUChannel[maxChannels];

    public CBusGeneralInputUnit(CBusNetwork network, int signature, String typeString, String label, int type, int networkAddress, int unitAddress)
    {
        super(network, signature, typeString, label, type, networkAddress, unitAddress);
        this.properties.register(channelListSetting); // add the Channels setting to the list of usable properties
        /* Expose the readRawValues method */
        readRawValuesMethod = new ExposedMethod("ReadRawValues",
                "Read raw values into channels",
                3, new ReadRawValuesMethodExposer(this));

        methods.register(readRawValuesMethod); // add the ReadRawValues method to the list of usable methods
        // The type argument doubles as the channel count, so it must not exceed maxChannels (16)
        // or the loop below runs off the end of the array.
        channelCount = type;
        int i;

        for (i = 0; i < channelCount; i++)
            channels[i] = new GIUChannel(this, i);
    }

    /**
     * Unlike the public constructor, this leaves channelCount and channels untouched, so every
     * slot stays null until createChannels runs.
     */
    private CBusGeneralInputUnit(int unitAddress, CBusNetwork network)
    {
        super(unitAddress, network);

        this.properties.register(channelListSetting); // add the Channels setting to the list of usable properties
        /* Expose the readRawValues method */
        readRawValuesMethod = new ExposedMethod("ReadRawValues",
                "Read raw values into channels",
                3, new ReadRawValuesMethodExposer(this));
        methods.register(readRawValuesMethod); // add the ReadRawValues method to the list of usable methods
    }

    private void createChannels()
    {
        int i;

        for (i = 0; i < channelCount; i++)
            channels[i] = new GIUChannel(this, i);
    }

    public final int getChannelCount()
    {
        return channelCount;
    }

    /**
     * Channel numbers are one-based: 1 gives channels[0] and 16 gives channels[15]. A number of 0
     * or 17 gives null, and so does any number above channelCount, whose slot was never filled.
     */
    public final GIUChannel getChannel(int number)
    {
        if (number > 0 && number < maxChannels + 1)
            return (channels[number - 1]);
        else
            return (null);
    }

    @Override
    protected final boolean isReady(AccessToken context)
    {
        return true;
    }

    @Override
    public final boolean isValid(AccessToken context, int entityType)
    {
        boolean valid = true;
        // The &= form evaluates every check even after one fails, so all three always run.
        valid &= checkState(context);
        valid &= checkAddress(context, entityType);
        valid = valid & checkLimits(context, entityType);

        if (!valid)
        {
            int i;

            // -1 marks the readings as invalid for each created channel.
            for (i = 0; i < channelCount; i++)
                this.channels[i].value = -1;
        }
        return valid;
    }

    @Override
    protected final boolean refreshState(AccessToken context)
    {
        super.refreshState(context);

        // A failed read is only logged, and the refresh still reports true.
        try
        {
            readRawValues(context);
        } catch (CBusCommandException e)
        {
            SysEvent.logException(e);
        }
        return true;
    }

    @Override
    public final void clear()
    {
    }

    public final String getChannelAddresses()
    {
        String result = "";
        int i;

        for (i = 0; i < this.channelCount; i++)
            if (channels[i] != null)
                result += Integer.toString(i + 1) + ",";
        // Drops the trailing comma: for example, three channels build "1,2,3," and return "1,2,3".
        // With no channels the empty string is returned as is.
        if (result.length() > 1)
            return (result.substring(0, result.length() - 1));
        else
            return (result);
    }

    /*
     * Resolves "*" or a single channel number to the matching channels.
     */
    @Override
    public final void resolveTerminal(String address, EntityList entities) throws AddressSyntaxException, DoesNotExistException
    {
        int number;

        if (address.equals("*"))
        {
            int i;

            for (i = 0; i < this.channelCount; i++)
                if (channels[i] != null)
                    entities.add(channels[i]);
            return;
        }
        try
        {
            // Only a number from 1 to channelCount is accepted; for example, "2" selects
            // channels[1].
            number = AddressResolver.parseNumberInRange(address, 1, this.channelCount);
        } catch (NumberFormatException e)
        {
            // A non-numeric address surfaces as AddressSyntaxException rather than
            // NumberFormatException.
            throw new AddressSyntaxException("Invalid channel address");
        }
        if (channels[number - 1] != null)
            entities.add(channels[number - 1]);
        else
            throw new DoesNotExistException("No such channel");
    }

    public final void readRawValues(AccessToken context) throws CBusCommandException
    {
        CBusRequest request = new CBusRequest();
        request.context = context;
        request.setNetwork(getNetwork());
        // Reads four values from location 0xfe of this unit, and getValues must be asked for the
        // same location and count.
        request.read(getUnitAddress(), 0xfe, 4);

        int[] values = request.getValues(0xfe, 4);

        // Anything other than exactly four values is treated as a failed read, and no channel is
        // changed.
        if (values == null || values.length != 4)
            throw new CBusCommandException("Bad values returned");
        // Only the first four channels get values; later channels keep what they had.
        for (int channel = 0; channel < values.length; channel++)
            if (this.channels[channel] != null)
                this.channels[channel].value = values[channel];
    }

    /**
     * Adapter that lets the exposed ReadRawValues method call readRawValues on the unit it was
     * built for, taking the access context from the response listener.
     */
    static class ReadRawValuesMethodExposer extends ParameterCallback
    {
        private CBusGeneralInputUnit unit;

        ReadRawValuesMethodExposer(CBusGeneralInputUnit unit)
        {
            super();
            this.unit = unit;
        }

        @Override
        public final MethodResult execute(StringTokenizer parameters, ResponseListener listener) throws MethodException
        {
            try
            {
                unit.readRawValues(ManagedObject.getContext(listener));
            } catch (CBusCommandException e)
            {
                // The original exception is reduced to its message inside the MethodException
                // text.
                throw new MethodException(new StringBuilder().append("Error retrieving channel raw values: ").append(e.getMessage()).toString());
            }
            // Reached only when the read succeeded.
            return new MethodResult(true);
        }
    }
}
