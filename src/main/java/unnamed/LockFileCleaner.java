package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.File;

/**
* Deletes the instance lock file.
*/
public final class LockFileCleaner extends Thread implements Runnable
{
 @Override
 public final void run()
 {
 	SysEvent.shutdown();

		// A missing lock-file setting gives a null path, whose NullPointerException is swallowed
		// like any other failure.
		try {
			String aLockFilePathKey	= "instance.lock-file";
			String aLockFilePath	= ConfigUtil.getConfigValue( aLockFilePathKey, null);
			java.io.File aLockFile	= new java.io.File( aLockFilePath );

			/* NOTE: Failure of the delete() call is ignored. */

			aLockFile.delete();
		} 
		catch(Exception e){ /* NO-OP */ }
 }
}
