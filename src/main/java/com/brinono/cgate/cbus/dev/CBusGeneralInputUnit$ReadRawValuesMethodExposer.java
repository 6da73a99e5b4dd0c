package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

import unnamed.ManagedObject;
import unnamed.MethodResult;
import unnamed.ParameterCallback;
import unnamed.ResponseListener;

/**
 * Backs the exposed ReadRawValues method, running the read with the caller's access context.
 */
class CBusGeneralInputUnit$ReadRawValuesMethodExposer extends ParameterCallback
{
    private CBusGeneralInputUnit unit;

    CBusGeneralInputUnit$ReadRawValuesMethodExposer(CBusGeneralInputUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final MethodResult execute(StringTokenizer parameters, ResponseListener listener) throws MethodException
    {
        try
        {
            // The parameters are ignored; the method takes no arguments.
            unit.readRawValues(ManagedObject.getContext(listener));
        } catch (CBusCommandException e)
        {
            // Wraps the command failure so the caller sees the reason in the method error text.
            throw new MethodException(new StringBuilder().append("Error retrieving channel raw values: ").append(e.getMessage()).toString());
        }
        return new MethodResult(true);
    }
}
