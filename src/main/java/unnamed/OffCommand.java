package unnamed;

import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

/**
 * Implements turning off all the members of this CGroup.
 *
 */
public final class OffCommand extends ParameterCallback {

    private CGroup group;
    
    public OffCommand(CGroup group) {
        this.group = group;
    }

    /**
     * Turn off the CGroup object.
     *
     * @param node
     *
     * @return MethodResult true if all the off commands were dispatched.
     *
     * @throws MethodParameterException
     */
    @Override
    public final MethodResult execute(StringTokenizer stok, ResponseListener node) throws MethodParameterException {

        boolean result = false;

        try {

            // The response goes to the unit that owns the node; poll is always false.
            result = group.sendOff(false, node.getOwner());

            return new MethodResult( result );

        } catch (Exception e) {

            // Any failure, including a runtime exception, turns into a parameter error and the
            // cause is dropped.
            throw new MethodParameterException();
        }
    }

}
