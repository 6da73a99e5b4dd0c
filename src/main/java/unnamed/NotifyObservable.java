package unnamed;

import java.util.Observable;

/**
 * An Observable whose changed flag the owning network list can set before notifying.
 */
@SuppressWarnings("deprecation")
public final class NotifyObservable extends Observable {

    public final DebugLogger owner;

    public NotifyObservable(DebugLogger owner) {
        this.owner = owner;
    }

    @Override
    public final synchronized void setChanged() {
        // Observable.setChanged is protected; making it public lets the owner set the flag,
        // without which notifyObservers notifies no one.
        super.setChanged();
    }
}
