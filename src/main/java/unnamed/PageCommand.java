package unnamed;

/**
 * A PAGE command.
 *
 */
public final class PageCommand extends ResponseMatcher {

    /**
     * Our unit address.
     */
    private String pageAddress;

    /**
     * The page as hex.
     */
    private String pageSuffix;

    private String header;

    /**
     * The unit the page is read from.
     */
    private int address;
    
    public PageCommand()
    {
        super(null);
    }
   
    /**
     * Reconfigure as a new command.
     *
     * @param unitAddress
     * @param application
     */
    public final void configure(int unitAddress, int application) {

        // Reset everything for a new message.
    	reset();

        this.address = unitAddress;
        // The header and replies compare these hex strings directly, so toHex must match the
        // format of the reply.
        pageAddress = toHexByte(unitAddress);
        pageSuffix = toHexByte(application);

        // The result is discarded; matches() builds the same "81"+page prefix itself.
        new StringBuilder("81").append(pageSuffix);

        // The page command is "\46", then the unit, then "0039", then the page, all as hex.
        commandString = new StringBuilder("\\46").append(pageAddress).append("0039").append(pageSuffix).toString();

        this.responded = true;
        expectedLines = 1;
    }

    /**
     * parse a PCI response.
     *
     * @param response string.
     *
     * @return boolean true if the response was handled.
     */
    @Override
    protected final boolean matchesReply(String response) {

        // Requires a length of at least 12, with characters 2-3 equal to the unit and characters
        // 8-11 starting with "81" followed by the page.
        if (response.length() >= 12
                && isTypeSix(response)
                && response.substring(2, 4).equals(pageAddress)
                && matches(response.substring(8, 12))
                ) {

            found = true;

            return true;
        }

        return false;
    }

    /**
     * Our response.
     */
    @Override
    protected final boolean matchesEcho(String response) {

        // These should look like the call.
        if (response.length() >= 4) {

            if (matches(response)) {
                return true;
            }
        }
    
        return false;
    }

    /**
     * True if the response starts with "81" and the page.
     *
     * @param response string.
     *
     * @return boolean.
     */
    @Override
    public final boolean matches(String response) {

        // Because the match uses startsWith, a page hex longer than two characters makes the
        // four-character slice in parseReply fail.
        if (response.startsWith(new StringBuilder("81").append(pageSuffix).toString())) {
            return true;
        }

        return false;
    }

}
