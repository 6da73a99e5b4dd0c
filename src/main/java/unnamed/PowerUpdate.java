package unnamed;

/**
 * Callback for power.
 *
 */
final class PowerUpdate extends ParameterCallback {

    /**
     * the CGroup object.
     */
    private CGroup group;

    /**
     * Construct an updater for the Power property.
     *
     * @param group the CGroup whose power is read.
     */
    PowerUpdate(CGroup group) {
        this.group = group;
    }

    /**
     * Read - get the current total without polling.
     */
    @Override
    public final void onRead() {
        // Passes false, so reading the property returns cached terminal values and causes no bus
        // traffic.
        group.powerProperty.value = group.calculatePower(false);
    }

   
}
