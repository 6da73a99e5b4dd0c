package unnamed;

/**
 * An extended PAGE command.
 *
 */
public final class ExtendedPageCommand extends ReadStatusCommand {

    /**
     * Reconfigure as an extended PAGE command.
     */
    @Override
    public final void configure(int addressValue, int appID, int block) {

        this.reset();

        this.address = addressValue;

        // The high byte of appID goes into the command and the low byte into the reply prefix; the
        // two argument roles are swapped compared with their names.
        String addressHighHex = toHex(appID >>> 8);

        String appIDHex = toHex(addressValue);

        String addressLowHex = toHex(appID & 0xff);

        this.block = block;
        applicationHex = toHex(addressValue);
        // The reply starts with 0x80+block+1. For block 2 that is 0x83, followed by the low byte
        // of appID.
        replyPrefix = toHex(0x80 + block + 1) + toHex(appID & 0xff);
        // Shift has lower precedence than +, so this is (2+block)<<1. For block 3, that gives 10.
        replyLength = 2 + block << 1;

        command = new StringBuilder("\\46").append(appIDHex).append("001B").append(addressHighHex).append(addressLowHex).append(toHex(block)).toString();
        
        this.ready = true;
        mode = 1;
    }

    /**
     * Read the levels, using only the low byte of the first argument.
     */
    @Override
    public final int[] readLevels(int appID, int block) {

        // Only the low byte is passed on, to match the reply prefix built in configure.
        return (super.readLevels(appID & 0xff, block));

    }

}
