package unnamed;

// StateIntervalBinding: copies the network state interval between
// ProjectRegistry and its NetStateInterval parameter.
final class StateIntervalBinding extends ParameterCallback {
    private ProjectRegistry owner; // The ProjectRegistry that owns this binding.

    StateIntervalBinding(ProjectRegistry w) {
        owner = w;
    }

    @Override
    public final void onRead() {
        // Copy the current interval into the parameter.
        owner.networkStateIntervalSetting.value = ProjectRegistry.networkStateInterval;
    }

    @Override
    public final void onWrite() {
        // Store the parameter's value (in seconds).
        ProjectRegistry.networkStateInterval = owner.networkStateIntervalSetting.value;
    }
}
