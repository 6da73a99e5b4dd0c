package unnamed;

import java.lang.ref.WeakReference;

/** The LockEntry class holds one locked entry 
 **/
public final class LockEntry
{
    /** Holds the name **/
    public String name;

    /** Holds the address this lock is associated with 
     **/
    String address;

    /** Weak reference to the object. **/
    private WeakReference<Object> ref;

    /** Holds the time when the lock was created or last touched **/
    long timestamp = 0;

    /** Constructor */
    public LockEntry(String name, String address, WeakReference<Object> ref)
    {
	this.name = name;
	this.address = address;
	// Only a weak reference is held, so a lock does not keep its unit alive.
	this.ref = ref;
	timestamp = System.currentTimeMillis();
    }

    /** Touch, called periodically to "reset" the aging of the lock **/
    public final void touch()
    {
	timestamp = System.currentTimeMillis();
    }

    /** Query the timestamp 
     *  @return Return the timestamp of this lock entry
     **/
    public final long getTimestamp()
    {
	return(timestamp);
    }

    /** Get name 
     *  @return Name of the lock
     **/
    public final String getName()
    {
	return(name);
    }

    /** Get address of the target 
     *  @return address of the target
     **/
    public final String getAddress()
    {
	return(address);
    }

    /** Get the target of this lock, null if it is no longer reachable.
     *  @return Target of the lock, or null
     **/
    public final CopyableTreeBase getTarget()
    {
	// Null once the referent is collected; a non-CopyableTreeBase referent would throw
	// ClassCastException here.
	return((CopyableTreeBase) ref.get());
    }
}
