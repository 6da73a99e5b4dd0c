package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.SysEvent;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/** Lock Manager Class, acquires, refreshes and releases locks on units
  * and expires stale ones.
  **/
public final class LockManager implements Runnable
{
    /** Constructor **/
    LockManager()
    {
    }

    /** Holds a table of locks currently acquired by the client **/
    private static Hashtable<String, LockEntry> locks = new Hashtable<>();

    /** Get locks 
     *  @return Returns locks currently held
     **/
    static Hashtable<String, LockEntry> getLocks() 
    {
	return(locks);
    }

    /** Cleanup thread handle **/
    private static Thread cleanupThread = null;

    /** Acquire a lock 
     *  @param objName Object name
     *  @param objAddr Object address
     *  @return Returns lock entry if successful, or null if locking failed 
     **/
    static public synchronized LockEntry acquireLock(String objName, String objAddr)
    {
	try
	{
	    // Checked first so no name is generated for a unit that cannot be found.
	    UnitMemory.findUnitObject(objName, objAddr);
	}
	catch(PPException e)
	{
	    return(null);
	}

	//
	// Generate a lock name
	//
	Random random = new Random();
	boolean unique = false;
	String lockName = "";
	while(unique == false)
	{
	    // Names repeat the draw until unused; this stays consistent because the method is
	    // synchronized against openLock.
	    lockName = "temp" + Integer.toString(Math.abs(random.nextInt()));
	    unique = locks.containsKey(lockName) ? false : true;
	}

	return(openLock(lockName, objName, objAddr));
    }


    /** Open a lock on an object 
     *  @param lockName Name to give to the lock
     *  @param objName Name of the object to lock
     *  @param objAddr Object address to lock
     *  @return Returns lock entry if successful, or null if locking failed
     **/
    static synchronized LockEntry openLock(String lockName, String objName, String objAddr)
    {
	if (lockName == null)
	    return(null);

	//
	// OK, open the lock if possible
	//
	Object o;
	try
	{
	    o = UnitMemory.findUnitObject(objName, objAddr);
	}
	catch(PPException e)
	{
	    o = null;
	}

	if (o == null)
	    return(null);

	if (locks.containsKey(lockName) == true)
	    return(null);

	// Only CopyableTreeBase objects can hold a lock, so anything else fails with null.
	if ((o instanceof CopyableTreeBase) == false)
	    return(null);
	CopyableTreeBase ct;
	ct = (CopyableTreeBase) o;

	LockEntry entry = new LockEntry(lockName, objAddr, new WeakReference<Object>(o));
	// The entry goes into the table only after the object accepts it, so a refused lock leaves no
	// table entry.
	if (ct.lock(entry) != null)
	    return(null); // The object has already been locked

	locks.put(lockName, entry);

	// Start the cleanup thread if required
	if (cleanupThread == null)
	{
	    (cleanupThread = new Thread(new LockManager(), "PPLockManager")).start();
	}
	
	return(entry);
    }

    /** Release a lock 
     *  @param lockName Name of the lock
     *  @return Return true if the lock was released, false otherwise
     **/
    public static synchronized boolean releaseLock(String lockName)
    {
	if (lockName == null)
	    return(false);

	//
	// Get the lock entry
	//
	LockEntry entry = (LockEntry) locks.get(lockName);
	if (entry == null)
	    return(false);

	//
	// Get/unlock the object
	//
	CopyableTreeBase o = entry.getTarget();
	// If the target has been collected, the entry stays in the table until the cleanup thread
	// expires it.
	if (o == null)
	    return(false);
	o.unlock(entry);

	locks.remove(lockName);
	return(true);
    }

    /** Refresh (set timestamp) on lock 
     *  @param lockName Name of the lock
     *  @return Return true if we successfully refreshed the lock, false otherwise
     **/
    static synchronized boolean refreshLock(String lockName)
    {
	if (lockName == null)
	    return(false);

	//
	// Get the lock entry
	//
	LockEntry entry = (LockEntry) locks.get(lockName);
	if (entry == null)
	    return(false);

	entry.touch();
	return(true);
    }

    /** Cancel the lock held on the unit at the specified address
     *  @param ctx Access context
     *  @param posSelAddr Positional address of the unit
     *  @return Return true if a lock was cancelled, false otherwise
     **/
    public static boolean cancelLock(AccessContext ctx, String posSelAddr)
    {
	String networkName = ctx.getPrincipal();

	//
	// Find the unit object
	//
	Object nObj;
	try
	{
	    nObj = UnitMemory.findUnitObject(networkName, posSelAddr);
	}
	catch(PPException e)
	{
	    nObj = null;
	}
	if (nObj == null)
	{
	    return(false);
	}

	// 
	// Attempt to find the lock and release it
	//
	for(Enumeration en = locks.keys(); en.hasMoreElements();)
	{
	    String tKey = (String) en.nextElement();

	    LockEntry tEntry = (LockEntry) locks.get(tKey);
	    if (tEntry == null)
		continue;

	    CopyableTreeBase t;
	    t = tEntry.getTarget();
	    if ((nObj instanceof CopyableTreeBase) &&
		((CopyableTreeBase) nObj == t))
	    {
		// Found the lock, release it
		t.unlock(tEntry);
		// Removing during key enumeration is tolerated here because the method returns straight
		// after.
		locks.remove(tKey);
		SysEvent.log(5, 813, null, "Lock cancelled name=" + tKey + " network=//" + networkName + "/" + posSelAddr + " command_session=" + ctx.toString());
		return(true);
	    }
	}

	return(false);
    }

    /** Get the address a lock is associated with
     *  @param lockName Name of the lock
     *  @return Return the address of the lock, or null if there is no such lock
     **/
    public static String getLockAddress(String lockName)
    {
	if (lockName == null)
	    return(null);

	//
	// Get the lock entry
	//
	LockEntry entry = (LockEntry) locks.get(lockName);
	if (entry == null)
	    return(null);

	return(entry.getAddress());
    }

    /** Thread run
     **/
    @Override
    public final void run()
    {
	//
	// Every minute, expire locks that have not been touched
	// for 15 minutes.
	//
	while(true)
	{
	    try
	    {
		Thread.sleep(60 * 1000);
	    }
	    catch(InterruptedException e)
	    {
	    }

	    long currentTime = System.currentTimeMillis();
	    for(Enumeration e = locks.keys(); e.hasMoreElements();)
	    {
		String key = (String) e.nextElement();
		LockEntry lockEntry = (LockEntry) locks.get(key);
		if (lockEntry == null)
		    continue;
		// Locks not touched for 900000 ms, which is 15 minutes, are unlocked on their target and
		// dropped from the table.
		if ((currentTime - lockEntry.getTimestamp()) > 900000L)
		{
		    CopyableTreeBase t = lockEntry.getTarget();
		    if (t != null)
			t.unlock(lockEntry);
		    // Remove the lock
		    locks.remove(key);
		}
	    }
	}
    }
}
