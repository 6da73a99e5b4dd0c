package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.access.AccessNoMatchException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Access control entries defining who can connect to the C-Gate server, from where,
 * and with which access level. The entries are loaded from the access control file
 * on first use and managed by the ACCESS ADD and ACCESS DELETE commands.
 */

public final class AccessControlStore {

	// -------- Members --------

	/** Signature for this class */
 	private static ObjectSignature signature;

	/** Loaded access control entries, null until first loaded */
 	private static Vector<AccessEntry> entries;

	/** Class signature initializer */
	static {
 		signature = new ObjectSignature();
 		signature.assign("access", null, false);
 		entries = null;
	}

	private AccessControlStore() {}

	/**
	 * Returns the highest level among all entries whose interface or remote address matches the
	 * socket. A null socket matches nothing and always ends in AccessNoMatchException. An entry
	 * whose address no longer resolves aborts the whole check with AccessControlException, even if
	 * another entry would match.
	 */
	public static int checkSocketAccess( Socket tcpip ) throws AccessControlException 
	{
		int accessLevel = 0;
		boolean matchFound = false;
		boolean match = false;

		AccessControlStore.ensureLoaded();

		AccessEntry entry;
		Enumeration e = AccessControlStore.entries.elements();

		while( e.hasMoreElements() )
		{
			entry = (AccessEntry)e.nextElement();
			boolean interfaceMatch = false;
			boolean remoteMatch = false;
			InetAddress inetAddress = null;

			if (tcpip != null)
			{
				if (entry.interfaceName != null) 
				{
					try 
					{
						// The configured name is resolved again on every check, so a hostname
						// entry follows name lookups made at connect time.
						inetAddress = InetAddress.getByName( entry.interfaceName );
						interfaceMatch = AccessControlStore.addressMatches(
									 inetAddress
									,tcpip.getLocalAddress() ); // local address look-up.
					}
					catch (Exception ex) { AccessControlStore.failUnresolvedAddress(
									 entry.interfaceName ); } 
				}

				if (entry.remoteAddress != null) 
				{
					try 
					{
						inetAddress = InetAddress.getByName( entry.remoteAddress );
						remoteMatch = AccessControlStore.addressMatches(
									 inetAddress
									,tcpip.getInetAddress() );
					}
					catch (Exception ex) { AccessControlStore.failUnresolvedAddress(
									 entry.remoteAddress ); }
				}

			}

			// Interface and remote are alternatives; either one matching is enough for this entry.
			match = (interfaceMatch)||(remoteMatch);

			if(match)
			{
				if ( accessLevel < entry.accessFlags )
					accessLevel = entry.accessFlags;

				matchFound = true;
			}
		}

		if(!matchFound)
		{
			throw new AccessNoMatchException("No match for this access request");
		}

		return accessLevel;
	}

	/**
	 * Only entries returned by getEntriesFor(context) are searched, and the first whose user name
	 * and second field equal the supplied values wins; later duplicates are ignored. A null
	 * context yields no entries and so a no-match exception.
	 */
	public static int getAccessLevel(	 AccessContext context
						,String userName
						,String domainName )
		 throws AccessControlException
	{
		int accessLevel = 0;
		boolean matchFound = false;

		AccessControlStore.ensureLoaded();

		Vector<AccessEntry> v = AccessControlStore.getEntriesFor(context);

		// Check username and password
		AccessEntry entry;
		Enumeration e = v.elements();
		while(!matchFound && e.hasMoreElements())
		{
			entry = (AccessEntry)e.nextElement();
			boolean match = false;

			// Are both username and password specified
			if(    (userName != null)
				&& (domainName != null)
				&& (entry.userName != null)
				&& (entry.userDomain != null))
			{
				// If both username and password match what was supplied
				if( userName.equals(entry.userName) && domainName.equals(entry.userDomain) )
				{
					match = true;
				}
			}

			if(match)
			{
				// A matched entry at level 0 leaves the result at 0 but still counts as a match.
				if(entry.accessFlags > 0)
					accessLevel = entry.accessFlags;
				matchFound = true;
			}
		}

		if(!matchFound)
		{
			throw new AccessNoMatchException("No match for this access request");
		}

		return accessLevel;
	}

	/**
	* Ensures that AccessControlStore.entries has been initialized.
	* If not, loads entries from access control file.
	*/
	private static synchronized void ensureLoaded() throws AccessControlException
	{
			// If the entries vector hasn't been loaded yet, do so now.
			if( AccessControlStore.entries == null )
 			{
				// Null selects the configured file name.
				AccessControlStore.loadAccessFile( (String)null );
 			}
	}

	/**
	 * If the file cannot be opened, the three local-host defaults are installed and saved, and
	 * opening is tried once more. If that also fails, the defaults stay in force and only an event
	 * is logged. Bad lines are logged and skipped, never fatal.
	 */
	static void loadAccessFile( String fromFile ) throws AccessControlException 
	{
		/*
		* Loads the entries from the access control file. If the file cannot be
		* opened, a default file is written and opened again.
		*/

		Vector<AccessEntry> loadedEntries = new Vector<AccessEntry>();
		FileReader fileReader = null;
		String accessFilePath = "(unknown)";

		String accessFileAttr = ConfigUtil.getConfigValue( "access-control-file", "access.txt" );
		String accessFileName = accessFileAttr; // default name unless one is passed as argument

		if(fromFile != null)
		{
			accessFileName = fromFile;
		}

		for( int loadAttempt = 0; loadAttempt < 2 /* Max 2 attempts.*/; loadAttempt++ )
		{
			try {
				File accessFile = new File( ConfigUtil.getConfigValue("config-path","config"), accessFileName );
				accessFilePath = accessFile.getCanonicalPath();
				fileReader = new FileReader( accessFile );
							break; 	/*	attempt passes. */
			}
			catch ( java.io.IOException anj ) 
			{
					if ( loadAttempt > 0 ) 
					{
						String loadEventMsg = "Missing access control file '"+accessFilePath+"'.";
						SysEvent.log( 1, 970, null, loadEventMsg );
					}
					else
					{
						/* Exception on first attempt. */

						/* Create a default access control store and immediately save it to file.	*/
						/* --------------------------------------------------------------------		*/

						AccessControlStore.entries = new Vector<AccessEntry>();

						// entries is set before saveAccessFile runs, so its ensureLoaded call sees
						// a non-null list and does not re-enter this method.
						try 
						{
							AccessControlStore.entries.add(
								 new AccessEntry( null, null, "0:0:0:0:0:0:0:1", null, 5 ));
							AccessControlStore.entries.add(
								 new AccessEntry( null, null, "localhost", null, 5 ));
							AccessControlStore.entries.add(
								 new AccessEntry( null, null, "127.0.0.1", null, 5 ));
						}
						catch ( Exception ex )
						{
							// This shouldn't happen
						}

						// Writes under fromFile, the same name the second attempt opens.
						AccessControlStore.saveAccessFile( fromFile );  /* Create the default access control file. */
					}
			}
		}

		// Reached only when both attempts failed; the defaults set above remain the entries.
		if(fileReader == null) return;

		// Read file into list
		ArrayList<String> lineTextList = new ArrayList<String>();
		BufferedReader bufferedReader = new BufferedReader( fileReader );
		String lineText;

		try 
		{
			while( (lineText = bufferedReader.readLine()) != null )
			{
				lineTextList.add(lineText.trim());
			}
		}
		catch ( Exception anj )
		{
			String loadEventMsg = "Error reading access control file '"+accessFilePath+"'. "+anj.getMessage();
			SysEvent.log( 1, 970, null, loadEventMsg );
			// Close this file even though we got a problem.
			try { bufferedReader.close(); } catch (Exception aez) { /* NO-OP */ }
			try { fileReader.close(); }     catch (Exception aez) { /* NO-OP */ }

			throw new AccessControlException( loadEventMsg );
		}

		String closeError = null;
		try { bufferedReader.close(); } catch( IOException e ) { closeError = e.getMessage(); }
		try { fileReader.close(); }     catch( IOException e ) { closeError = e.getMessage(); }

		if( closeError != null )
		{
			throw new AccessControlException ( "Error closing access control file '"+accessFilePath+"'. "+closeError );
		}

		// Now create entries from lines if correctly formatted.
		int lineno = 0;
		int idx = 0;

		// Remember to increment lineno where appropriate even if line is ignored.
		while( idx < lineTextList.size() )
		{
			lineText = lineTextList.get(idx);
			idx++;
			// Counted before the skip checks so logged numbers match physical file lines, blank
			// and comment lines included.
			lineno++;

			if( lineText == null ) continue;
			lineText = lineText.trim();
			if( lineText.equals("") ) continue;
			if( lineText.charAt(0) == '#' ) continue;
			// Split the line at spaces.
			String tokenVector[] = lineText.split("[ ]");
			if(tokenVector.length == 0) continue;

			// What kind of entry is it?
			int tidx=0;
			// type keeps the original case for log messages; matching uses ltype.
			String type = tokenVector[tidx];
			String ltype = tokenVector[tidx++].toLowerCase();
			String objectname = null;
			String password = null;
			String interfaceName = null;
			String remoteAddress = null;
			String astr = null;

			if( ltype.equals("interface") )
			{
				// Does the line have enough arguments for this type?
				if( tokenVector.length < 3 )
				{
					SysEvent.log(
							 1
							,970
							,null
							,"Not enough arguments for type '"+type
							+ "' in access control file '"
							+ accessFilePath+"', line "
							+ Integer.toString(lineno)+"." );
		    			continue;
				}

				// Get arguments
				interfaceName = tokenVector[tidx++];
				astr = tokenVector[tidx++];

				// A line whose address does not resolve at load time is dropped, not kept for
				// later.
				try 
				{
					// Does the address resolve?
			    		InetAddress inetAddress = InetAddress.getByName( interfaceName );
				}
				catch (Exception ex) 
				{
					AccessControlStore.logUnresolvedAddress( accessFilePath, Integer.toString(lineno)
								,interfaceName );
					continue;
				}
			}
			else if( ltype.equals("remote") )
			{
				// Does the line have enough arguments for this type?
				if( tokenVector.length < 3 )
				{
					SysEvent.log(
							 1
							,970
							,null
							,"Not enough arguments for type '"
							+ type
							+ "' in access control file '"
							+ accessFilePath+"', line "
							+ Integer.toString(lineno)+"." );
		    			continue;
				}

				// Get arguments
				remoteAddress = tokenVector[tidx++];
				astr = tokenVector[tidx++]; // level

				try 
				{
					// Does the address resolve?
			    		InetAddress inetAddress = InetAddress.getByName( remoteAddress );
				}
				catch (Exception ex) 
				{
					AccessControlStore.logUnresolvedAddress( accessFilePath, Integer.toString(lineno)
								,remoteAddress );
					continue;
				}
			}
			else if( ltype.equals("user") )
			{
				// Does the line have enough arguments for this type?
				if( tokenVector.length < 4 )
				{
					SysEvent.log(
							 1
							,970
							,null
							,"Not enough arguments for type '"
							+ type
							+ "' in access control file '"
							+ accessFilePath+"', line "
							+ Integer.toString(lineno)+"." );
		    			continue;
				}

				// Get arguments
				objectname = tokenVector[tidx++];
				password = tokenVector[tidx++];
				astr = tokenVector[tidx++];
			}
			else
			{
				SysEvent.log(
								 1
								,970
								,null
								,"Unknown type '"
								+ type
								+ "' in access control file '"
								+ accessFilePath+"', line "
								+ Integer.toString(lineno)+"." );

				// Parse no further for this line.
				continue;
			}

			// What level of access are they given?
			int level;
			// An unknown level does not drop the line; the entry is kept at level 0.
			if( (level = AccessLevel.parseLevel(astr)) == -1 )
			{
				SysEvent.log(
										 1
										,975
										,null
										,"Bad AccessLevel '"
										+ astr
										+ "' in access control file '"
										+ accessFilePath
										+ "', line "
										+ Integer.toString(lineno)
										+ ", setting to Minimum");
				level = 0;
			}

			loadedEntries.add(
				 new AccessEntry(	objectname
						 		,password
						 		,interfaceName
						 		,remoteAddress
						  		,level ));
		}

		// Assigned only after the whole file is parsed, so an exception above leaves the previous
		// list in place.
		AccessControlStore.entries = loadedEntries;
	}
	
	/**
	* Replace the entries with default entries for the local host
	* and save them to the access control file.
	*/
	
	private static void loadDefaultEntries() throws AccessControlException
	{
		AccessControlStore.entries = new Vector<AccessEntry>();
		try
		{
			AccessControlStore.entries.add(
				 new AccessEntry( null, null, "0:0:0:0:0:0:0:1", null, 5 ));
			AccessControlStore.entries.add(
				 new AccessEntry( null, null, "localhost", null, 5 ));
			AccessControlStore.entries.add(
				 new AccessEntry( null, null, "127.0.0.1", null, 5 ));
		}
		catch ( Exception ex )
		{
			// This shouldn't happen
		}
		saveAccessFile( null );  // This creates a default access control file.
	}

	/**
	* Add an access entry to our vector from a string tokenizer.
	* <p>
	* Note that the vector will be loaded if not already so.
	*
	* @param	 accessLine: string tokenizer containing access control information
	* @throws	AccessControlException
	*/

	static void addEntry( StringTokenizer accessLine ) throws AccessControlException
	{
		// All three tokens are read before the type is checked, so every type needs at least
		// three; user needs a fourth for the level.
		boolean shouldResolve = false;
		String addressText = null;

		// Get the type
		if( !accessLine.hasMoreTokens() )
		{
			throw new AccessControlException("No access control information given");
		}
		String objectName = accessLine.nextToken();
		String password;
		AccessEntry entry;

		// Get next token.
		if( !accessLine.hasMoreTokens() )
		{
			throw new AccessControlException("More information needed on access control line");
		}
		password = accessLine.nextToken();

		// Get next token.
		if( !accessLine.hasMoreTokens() )
		{
			throw new AccessControlException("More information needed on access control line");
		}
		String astr = accessLine.nextToken();

		if( objectName.equalsIgnoreCase("user") ) {
			if(!accessLine.hasMoreTokens()) {
				throw new AccessControlException("Insufficient arguments. user requires username, password and level");
			}
			String levelText = accessLine.nextToken();
			entry = new AccessEntry(
					 password	// This sets the username attribute
					,astr	// This sets the password attribute
					,null
					,null
					,AccessControlStore.parseAccessLevel(levelText) );

		} else if( objectName.equalsIgnoreCase("remote") ) {
			entry = new AccessEntry(
					 null 
					,null
					,null // interface name
					,password // remote
					,AccessControlStore.parseAccessLevel(astr) );
			shouldResolve = true;
			addressText = password;

		} else if( objectName.equalsIgnoreCase("interface") ) {
			entry = new AccessEntry(
					 null 
					,null
					,password // interface name
					,null // remote
					,AccessControlStore.parseAccessLevel(astr) );
			shouldResolve = true;
			addressText = password;

		} else {
			throw new AccessControlException( "Unknown access control type: " + objectName );
		}

		// A remote or interface address must resolve now; otherwise the command fails and nothing
		// is added.
		if(shouldResolve)
		{
			// Does the address resolve?
	    	try 
			{
		    	InetAddress.getByName( addressText );
			}
	    	catch (Exception ex) 
			{
				throw new AccessControlException ( "Can not resolve address '" + addressText + "'." );
			}
		}

		// The list is loaded first so the new entry is appended after the file's entries.
		AccessControlStore.ensureLoaded();
		// Only the in-memory list changes; saveAccessFile persists it.
		AccessControlStore.entries.add(entry);
	}
	/**
	* Overwrite the access control file with
	* current contents of the vector.
	*
	* @param	 toFile file name to write, or null for the configured one
	*/

	static void saveAccessFile(String toFile) throws AccessControlException
	{
		// Ensure that the AccessControlStore.entries vector has been initialized.
		AccessControlStore.ensureLoaded();

		// If a filename is passed, use it.
		String fileName = ConfigUtil.getConfigValue( "access-control-file", "access.txt" );
		if(toFile != null)
		{
			fileName = toFile;
		}

		// Get the fully qualified filename
		File accessFile = new File(ConfigUtil.getConfigValue("config-path","config"),fileName);
		// The previous file is kept as its name plus ".0", for example access.txt becomes
		// access.txt.0, replacing any older backup.
		File backupFile = new File(accessFile.getAbsolutePath() + ".0");
		File dir = accessFile.getParentFile();
		try {
			// The config folder is made on the first save, so a new working folder gets its file.
			dir.mkdirs();
			// Contents go to a temp file in the same folder first, so the real file is replaced
			// only once the new contents are complete.
			File tf = File.createTempFile("access","temp",dir);
	        PrintWriter out = new PrintWriter(new FileOutputStream(tf));
	        out.println("##C-Gate Server Access Control File");
	        out.println("## This file was written automatically by the server.");
	        out.println("## Created:"+(new Date()).toString());
	        out.println("## File name: "+accessFile.getAbsolutePath());
	    	out.println(" ");

			for(int i=0;i<AccessControlStore.entries.size();i++)
			{
				AccessEntry entry = (AccessEntry)AccessControlStore.entries.get(i);
				out.println(entry.toString());
			}

	    	out.println(" ");
	        out.println("## End of access control file");
	        out.flush();
	        out.close();

			if(accessFile.exists())
			{
				// The old backup is removed first because renameTo onto an existing file can fail
				// on some platforms.
				backupFile.delete();
				// If the backup cannot be made, the temp file is discarded and the current file
				// stays untouched.
				if( !accessFile.renameTo(backupFile) )
				{
					tf.delete();
					throw new AccessControlException("Unable to backup existing access control file "+accessFile.getAbsolutePath());
				}
			}

			// If this rename fails, the previous contents remain only in the ".0" backup.
			if( !tf.renameTo(accessFile) )
			{
				tf.delete();
				throw new AccessControlException("Unable to replace existing access control file "+accessFile.getAbsolutePath());
			}
		} catch(java.io.IOException e) {
			throw new AccessControlException("Access control save failed: "+e.getMessage());
		}
	}

	// Helper methods
	private static void logUnresolvedAddress( String accessFilePath, String lineNumber, String addressText )
	{
		String eventMsg = "Can not resolve address '"
					+ addressText            + "' in access control file '"
					+ accessFilePath         + "', line "
					+ lineNumber             + ".";
		SysEvent.log( 1, 974, AccessControlStore.signature, eventMsg );
	}

	/**
	 * Throws after logging, which ends the caller's whole access check.
	 */
	private static void failUnresolvedAddress( String addressText ) throws AccessControlException
	{
		String eventMsg = "Can not resolve address '"
					+ addressText
					+ "' in the access control file.";
		SysEvent.log( 1, 974, AccessControlStore.signature, eventMsg );
		throw new AccessControlException ( eventMsg );
	}

	/**
	 * Unlike loading, the message carries neither the text nor a line number; a bad level becomes
	 * 0.
	 */
	private static int parseAccessLevel( String astr )
	{
		int level;

		if( (level = AccessLevel.parseLevel(astr)) == -1 )
		{
			 SysEvent.log(
					 1
					,975
					,null
					,"Bad AccessLevel in access control file, setting to Minimum");

			level = 0;
		}

		return level;
	}

	private static boolean addressMatches ( InetAddress cfg, InetAddress act )
	{
		if ((cfg != null && act != null))
		{
			boolean match = true;

			byte configIP[] = cfg.getAddress();
			byte actualIP[] = act.getAddress();

			// Addresses of different lengths never match; in an IPv4 address
			// a configured byte of 255 matches any value.
			if(configIP.length != actualIP.length) return false;
			for(int idx=0; idx < configIP.length; idx++)
			{
				if(configIP.length != 4 || configIP[idx] != (byte)(0xff))
					match &= (configIP[idx] == actualIP[idx]);
			}
			return match;
		}
		else return false;
	}

	/**
	 * Returns a new Vector in store order, which gives ACCESS DELETE its numbering; a null context
	 * gives an empty result.
	 */
	public static Vector<AccessEntry> getEntriesFor(AccessContext context) throws AccessControlException
	{
		// load from file if needed
		AccessControlStore.ensureLoaded();

		Vector<AccessEntry> v = new Vector<AccessEntry>();
		AccessEntry entry;
		AccessLevel la;

		Iterator<AccessEntry> eIter = AccessControlStore.entries.iterator();
		while(eIter.hasNext()) {
			entry = eIter.next();
			la = new AccessLevel( entry.accessFlags );
			if( (context != null) && la.meetsLevel(context.accessLevel)) {
				v.add( entry ); 
			}
		}

		return v;
	}

	public static void removeEntry( AccessEntry entry )
	{
		// Removes by equals from the in-memory list only, assumes the list is already loaded, and
		// saves nothing.
		AccessControlStore.entries.remove(entry);
	}
}
