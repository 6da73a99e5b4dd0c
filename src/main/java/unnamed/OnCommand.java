package unnamed;

import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

/**
 * Implements turning on all the members of this CGroup.
 *
 */
public final class OnCommand extends ParameterCallback {
    
    private CGroup group;

    public OnCommand(CGroup group) {
        this.group = group;
    }

    /**
     * Turn on the CGroup object.
     *
     * @param node
     *
     * @return MethodResult
     *
     * @throws MethodParameterException
     */
    @Override
    public final MethodResult execute(StringTokenizer stok, ResponseListener node) throws MethodParameterException {

        try {

            // poll is always false here, so the readiness checks in CGroup always run.
            boolean result = group.sendOn(false, node.getOwner());

            return new MethodResult( result );

        } catch (Exception e) {

            // Any exception becomes a parameter error without its cause.
            throw new MethodParameterException();
        }
    }

}
