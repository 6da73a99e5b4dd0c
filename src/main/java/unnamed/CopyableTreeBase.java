package unnamed;

import java.lang.ref.WeakReference;

/**
 * A single-owner lock held through a weak reference. An owner that has been garbage collected no
 * longer holds the lock.
 */
public class CopyableTreeBase {

    	WeakReference<Object> lockObject;
    	Object                lockSyncObject = new Object();
    
        /**
         * Locks this object for the given owner.
         *
         * @return null if the lock was given to the owner, else the text of
         *         the current lock holder
         */
        public String lock(Object owner) {
    
            // A collection is requested first, so an unreachable former owner is more likely to be
            // cleared before the check.
            System.gc();

            synchronized (lockSyncObject) {

                if (lockObject == null || lockObject.get() == null) {
                    lockObject = new WeakReference<Object>(owner);
                    return null;
                }

                else
                    return lockObject.get().toString();

            }

        }

        /**
         * Unlocks this object.
         *
         * @return true if the lock was held by the given owner and was released
         */
        public synchronized boolean unlock(Object owner) {

            synchronized (lockSyncObject) {

                // Only the current owner, compared by identity, can release the lock.
                if (lockObject == null || lockObject.get() != owner)
                    return false;

                else {

                    lockObject = null;
                    return true;

                }

            }

        }

}
