/*
 * Exposes the Ramp method of a C-Group by reading a level and then a time from the argument tokens
 * and asking the group to ramp its members.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

/**
 * Ramp all the members of this objects.
 *
 */
public final class RampCommand extends ParameterCallback {

    private CGroup group;

    /**
     * Construct a ramp command.
     *
     * @param group the associated C-Group object.
     */
    public RampCommand(CGroup group) {

        super();

        this.group = group;

    }

    @Override
    public final MethodResult execute(StringTokenizer stok, ResponseListener client)
            throws MethodParameterException {

        try {

            // The level must be read before the time, since both come in order from the same
            // tokenizer.
            int levelStart =  AddressResolver.nextLevel(stok);
            int timeStart =  AddressResolver.parseTime(stok, true);

            boolean result = group.sendRamp(false, levelStart, timeStart, client.getOwner());

            return new MethodResult( result );

        } catch (Exception e) {

            // Any parsing or sending failure surfaces as a MethodParameterException, without its
            // cause.
            throw new MethodParameterException();
        }
    }

}
