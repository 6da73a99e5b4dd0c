/*
 * Represents one C-Bus application on a network as a unit whose address is the application number,
 * built on CBusUnit2 with a display name and short name. Most unit operations are fixed stubs:
 * start and isRunning report true, lifecycle calls do nothing, lookups return null, address
 * resolution throws AddressParseException and request handling throws MethodNotFoundException.
 * Replies arrive through handleResponse, which defers to the overridable matchResponse and logs
 * anything it rejects. An access token is built lazily on the first getMenu call, and isCurrent
 * asks the owning network whether this object is its default application.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

public class CBusApplication extends CBusUnit2 {


    /**
     * The name of the application.
     */
    private String name="";

    /**
     * Access token for this application, created on first use.
     */
    private AccessToken menu;

    /**
     * Construct a new C-Bus application.
     */
    public CBusApplication(CBusBaseNetwork unitNetwork,
            int unitAddress,
            String shortName,
            String name) {
        super(unitAddress, unitNetwork);
        this.shortName = shortName;
        this.name = name;

        signature.setNumber(unitAddress, unitNetwork, false);
    }

    /**
     * get the menu.
     *
     * @return AccessToken.
     */
    public final AccessToken getMenu() {
        if (menu == null)
        {
            // The label joins the network number and this application's address, so network 254
            // and application 56 give "Network 254 Application 56"; later calls return this same
            // token.
            menu = new AccessToken("Network "+network.networkNumber+" Application "+ unitAddress);
        }
    
        return menu;
    }

    
    public final String getName() {
        return name;
    }
 

    public BusNetVar getNetVar(int unitAddress)
    {
        return null;
    }

    public  boolean start()
    {
        return true;
    }

    public boolean isRunning() {

        return true;
    }

    public void stop() {


    }

    public void pause() {


    }

    public void sync() {



    }

    protected boolean matchResponse(String reply, int type, CBusUnitInfo[] info) {

        return false;
    }

    public final boolean handleResponse(String reply, int type, CBusUnitInfo[] info) {

        // matchResponse returns false in this class, so unless a subclass overrides it every reply
        // is logged as an unknown response at level 4 with code 824.
        if (!matchResponse(reply, type, info)) {
            SysEvent.log(4, 824, signature, "unknown cbus response: " + reply);
        }


        // The reply counts as consumed whether or not it matched.
        return true;
    }

    public ApplicationGroup findTerminal(int cgateId) {

        return null;
    }

    public ApplicationGroup findTerminalAt(int group_id, int term_id) {

        return null;
    }

    public void handleEvent(String event, CBusUnitInfo unitInfo) {
 

    }

    public void resolveAddress(String a, EntityList cache, boolean poll, String option) throws AddressParseException {

        // Every address form is rejected here, so callers cannot resolve entities below an
        // application through this class.
        throw new AddressParseException("Address not supported by application");
    }

    public void resolveAddressPair(String first, String second, EntityList cache, boolean poll) throws AddressParseException {

        throw new AddressParseException("Address not supported by application");
    }

    public void resolveAddressTokens(String first, String second, StringTokenizer aToks, EntityList cache, boolean poll) throws AddressParseException {

        throw new AddressParseException("Address not supported by application");
    }

    public void handleRequest(boolean write, ResponseListener client) throws MethodNotFoundException {

        throw new MethodNotFoundException("Not supported for this application");
    }

    public void handleTokens(StringTokenizer aToks, ResponseListener client) throws MethodNotFoundException, MethodParameterException {

        throw new MethodNotFoundException("Not supported for this application");
    }

    private static int getDefaultId() {

        return 0;

    }

    private static boolean shouldSkip() {
        return false;
    }

    public int getPriority() {

        return 0;
    }

    public String getLabel() {


        return "";
    }

    public int getCount() {

        return 0;
    }

    /**
     * Is this the network's current application.
     *
     * @return true if the network returns this application.
     */
    public final boolean isCurrent()
    {
        if(  network != null)
        {
            // Compares identity, not equality, so only this exact instance counts as current; a
            // null network gives false.
            if( network.getDefaultApplication(false) == this)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }
    
    /** Writes the application's state to the debug log. */
    public void dumpDebug()
    {
        // getStateName comes from the superclass, so the logged state is the unit's inherited
        // state.
        SysEvent.log(SysEvent.debugLevel, SysEvent.debugCode, signature, "application " + unitAddress
                + " name=" + name + " state=" + getStateName());
    }

    @Override
    public final String getShortName()
    {
        return shortName;
    }
}
