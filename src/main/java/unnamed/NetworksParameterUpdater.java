package unnamed;

final  class NetworksParameterUpdater extends ParameterCallback {

    private DebugLogger owner;

    /**
     * Creates the updater for the given owner.
     *
     * @param owner
     */
    NetworksParameterUpdater(DebugLogger owner) {
        this.owner = owner;
    }

    /**
     * Called on parameter read operations; refreshes the list of network names.
     *
     * @see ConfigTask#onRead
     */
    @Override
    public final void onRead() {
        // The value is rebuilt on every read, so it always shows the current network list.
        owner.networksParameter.value =
                this.owner.getNetworkNames();
    }
}
