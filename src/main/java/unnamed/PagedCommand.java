package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * A command that is preceded by a page command.
 *
 */
public final class PagedCommand extends UnitCommand {
    private int pageNumber= 0;

    /**
     * Send the page command, then the command itself.
     *
     * @throws com.brinono.cgate.cbus.core.CBusCommandException
     */
    @Override
    public final void send() throws CBusCommandException {

        PageCommand pageVersion = new PageCommand();

        pageVersion.context = this.context;
        pageVersion.setNetwork(this.network);

        // addressA is hex text; a value that is not hex throws NumberFormatException here, before
        // anything is sent.
        int unitAddress = Integer.parseInt(super.addressA, 16);

        // pageNumber comes from the most recent sendCommand call, 0 if there was none.
        pageVersion.configure(unitAddress, this.pageNumber);

        pageVersion.send();

        // The main command is sent only after the page command is answered; otherwise it throws
        // and the command is never sent.
        if (!pageVersion.isFound()) {

            throw new CBusCommandException(827,
                    "no response to page command",
                    408,
                    "no response to page command");

        }

        super.send();
    }

    /**
     * Send a command; the high byte of the second argument is the page.
     *
     * @param appID
     * @param unitAddressLow
     * @param unitAddressHigh
     * @param data
     */
    @Override
    public final void sendCommand(int appID, int unitAddressLow, int unitAddressHigh, int data) {

        // reset() runs before the page is taken, so the page is not cleared by it.
        this.reset();

        this.unitAddress = appID;
        // Bits above the low byte become the page. For 0x0312, the page is 3 and the address is
        // 0x12.
        this.pageNumber = (unitAddressLow >>> 8);

        int actualAddressLow = unitAddressLow & 0xff;
        super.sendCommand(appID, actualAddressLow, unitAddressHigh, data);
    }

    /**
     * Send a command with data; the high byte of the second argument is the page.
     *
     * @param appID
     * @param unitAddressLow
     * @param unitAddressHigh
     * @param dataBytes
     * @param data
     */
    @Override
    public final void sendCommandWithData(int appID, int unitAddressLow, int unitAddressHigh, int[] dataBytes, int data) {

        reset();

        this.unitAddress = appID;
        this.pageNumber = (unitAddressLow >>> 8);

        int actualAddressLow = unitAddressLow & 0xff;

        super.sendCommandWithData(appID, actualAddressLow, unitAddressHigh, dataBytes, data);
    }

    /**
     * Send a page command.
     *
     * @throws com.brinono.cgate.cbus.core.CBusCommandException
     */
    private void sendPageCommand() throws CBusCommandException {

        // Does the same page exchange as send(), without sending the command afterwards.
        PageCommand pageVersion = new PageCommand();

        pageVersion.context = this.context;
        pageVersion.setNetwork(network);

        int unitAddress = Integer.parseInt(addressA, 16);

        pageVersion.configure(unitAddress, pageNumber);

        pageVersion.send();

        if (!pageVersion.isFound()) {

            throw new CBusCommandException(827,
                    "no response to page command",
                    408,
                    "no response to page command");

            }

    }

}
