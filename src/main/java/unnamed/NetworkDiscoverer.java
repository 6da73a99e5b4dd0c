/*
 * Finds which unit addresses on one C-Bus network respond and how, and returns a ChannelState for
 * each requested address. discoverUnits first takes MMI results from fetchMmiResults, then starts
 * address seekers through the shared seekerBundle for the responders. It waits in 40 ms steps
 * until they finish and sorts their responses, then retries some addresses with single-byte
 * seekers. All seekers share the one discovery token, and progress goes through reportStatus to
 * the listener and the event log. The two-argument constructor must be used before discoverUnits,
 * since it sets the network and the seeker bundle.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBaseCommand;
import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBundle;
import com.brinono.cgate.cbus.core.MMIResultMap;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class NetworkDiscoverer
{
 public final int			 syncDelay		  = 0;
 public AccessToken		 discovery		  = null;
 public CBusBaseNetwork	 network		  = null;
 public ResponseListener	 messageSink	  = null;
 /**
  * Time of the last status sent to the listener; -1 means none yet, which keeps the 15 second
  * reminder in waitAndCheckTimeout switched off.
  */
 public long				 lastCommandTime;
 public CBusUnitAddressSeekerBundle seekerBundle = null;

 /**
 * Send a status message to the response listener, if any,
 * and log it as a system event.
 */
 public synchronized void reportStatus(String message)
 {
	 // The timestamp only moves when there is a listener, but the message is logged below either
	 // way.
	 if(messageSink != null)
	 {
	 	 lastCommandTime = System.currentTimeMillis();
		 this.messageSink.setLabel(message);
		 this.messageSink.finishResponse();
	 }

	 /* Now send status message to event log. */
	 SysEvent.log(7, 753, network.signature, message);
}

 /**
 * Check that the running Java version is later than 1.4.2.
 *
 * <p>If it is not, and the version check is not skipped,
 *	 the process exits with status 3.
 */
 public static void checkJavaVersion(){
 	// The check compares strings, not numbers: "1.8.0".compareTo("1.4.2") is positive because '8'
 	// sorts after '4', while exactly "1.4.2" gives 0 and passes only through
 	// Clock.hasRequiredRuntime().
 	String aJavaVersionRequired = "1.4.2";
 	String aJavaVersionString = System.getProperty("java.version");

	if ( aJavaVersionString.compareTo( aJavaVersionRequired ) > 0
		|| Clock.hasRequiredRuntime() )
	{
	}
	else
	{
		System.err.println( new StringBuilder("Java Version ").append(aJavaVersionRequired).append(" or later required for C-Gate operation.").toString());
		System.err.println("You must install a later version of Java to operate C-Gate.");
		System.exit(3);
	}
 }
 
/**
 * Create a network discoverer.
 */
 public NetworkDiscoverer()
 {
 }

/**
 * Create a network discoverer.
 */
 public NetworkDiscoverer(CBusBaseNetwork network, ResponseListener messageSink)
 {
 	this.lastCommandTime = -1L;
 	this.network = network;
	this.messageSink = messageSink;
	/* Initalize the discovery field. */
	this.getDiscovery();
	this.seekerBundle = new CBusUnitAddressSeekerBundle(this.network);
 }

 public AccessToken getDiscovery()
 {
	// Created once and then reused, so every seeker started by this discoverer carries the same
	// token.
	if (this.discovery == null)
	{
		this.discovery = new AccessToken("Network " +(this.network.networkNumber)+ " Discovery");
	}

	return this.discovery;
 }

 public synchronized void waitAndCheckTimeout()
 {
 	// The method is synchronized, so reportStatus calls from other threads block during this 40 ms
 	// sleep; an interrupt is swallowed.
 	try { Thread.sleep(40); } catch(InterruptedException e) {}
	
	// reportStatus resets lastCommandTime, so during a long wait the reminder repeats at most once
	// every 15000 ms.
	if( (this.messageSink != null) 
			&& (this.lastCommandTime >= 0L) 
			&& (System.currentTimeMillis() >= (this.lastCommandTime + 15000L)) )
	{
		this.reportStatus("Command still in progress, please wait.");
	}
 }

 public HashMap<Integer, ChannelState> discoverUnits(Vector<Integer> addresses, boolean report, int timeScale) throws CBusNetworkException
 {
	 // The unit at our own local address is marked waiting below and gets no seeker.
	 int activeAddress = this.network.getLocalAddress();
	 MMIResultMap mmiMap = this.fetchMmiResults();							//obtain map of responders

	 if(report == true)
	 {
		 this.reportStatus("Net Sync: MMI unit count: "+mmiMap.size());
		 this.reportStatus("Net Sync: MMI units at: "+mmiMap.getUnitAddresses());
		 this.reportStatus("Net Sync: MMI error count: "+mmiMap.getErrorCount());
		 this.reportStatus("Net Sync: MMI errors at: "+mmiMap.getErrorAddresses());
	 }

	 // A null list means every address that gave an MMI reply.
	 if(addresses == null)
	 {
	 	addresses = new Vector<Integer>();						// Populate the address list
		addresses.addAll(mmiMap.keySet()); 						// if none was given.
	 }

	 Integer address = null;

	 HashMap<Integer, ChannelState> unitHealthMap = new HashMap<Integer, ChannelState>();// contains state for every requested address
	 // The pause between starting seekers, in 40 ms steps: timeScale 1 gives 50 steps (about 2 s),
	 // 2 gives 25, and anything above 50 gives 0; a timeScale of 0 throws ArithmeticException.
	 int curInterval = (int)(50/timeScale);

	 Iterator<Integer> it = addresses.iterator();						// loop through requested addresses

	 while(it.hasNext())
	 {
		 address = it.next();

		 ChannelState channel = new ChannelState(this, address);
		 
		 unitHealthMap.put(address, channel);

		 // Only MMI responders are probed; other requested addresses are only reset.
		 if (mmiMap.keySet().contains(address))
		 {
	 		 boolean sparrow = true;
			 
			 // A present unit at the local address becomes waiting with no seeker, any other
			 // present unit becomes done, and a non-present entry becomes pending; done and
			 // pending both get a seeker.
			 if(mmiMap.get(address).isPresent())
			 {
			 	 
				 if(address.intValue() == activeAddress)
				 {
					 channel.setWaiting();
					 sparrow = false;
				 }
				 else
				 {
					 channel.setDone();
				 }

			 }
			 else
			 {
			 	channel.setPending();
			 }

			 if(sparrow)
			 {
				this.seekerBundle.startSeeker(address, this.getDiscovery());

				 int ibis = 0;

				 while(ibis < curInterval)
				 {
					this.waitAndCheckTimeout();	// wait and check timeout
					 ibis++;
				 }

					if(report == true) 
					{
						
						this.reportSerials();
						
					}
				}
		 }
		 else
		 {												// no MMI reply from this address
			 channel.reset();
		 }

	}

	 // Every seeker from the first pass must finish before its responses are read.
	 while(this.seekerBundle.hasIncomplete())
	 {
		this.waitAndCheckTimeout();
		if(report == true) this.reportSerials();
	 }

	 Vector<SingleByteUnitAddressSeeker> addNew = new Vector<SingleByteUnitAddressSeeker>();
	 HashMap<Integer, CBusUnitAddressSeekerBaseCommand.SeekerResponse> seekerMap = this.seekerBundle.getResponses();
	 Iterator<Integer> itr = seekerMap.keySet().iterator();

	 while(itr.hasNext())
	 {
		 address = itr.next();

		 CBusUnitAddressSeekerBaseCommand.SeekerResponse resp = seekerMap.get(address);
		 ChannelState channal = unitHealthMap.get(address);

		 if(channal != null)
		 {
			 // First pass: DUPLICATES marks waiting, and OLD upgrades a done unit to active or
			 // else marks it failed. SINGLE and NONE queue a single-byte retry, and seeker
			 // addresses not in the requested map are ignored.
			 switch(resp)
			 {
		 		 case DUPLICATES:
					 channal.setWaiting();
					 break;
				case OLD:
					if(channal.isDone() == true)
					{
						channal.setActive();
					}
					else
					{
						channal.setFailed();
					}
					break;
				case SINGLE:

					addNew.add(new SingleByteUnitAddressSeeker(this.getDiscovery(), this.network, address.intValue()));
					break;
				case NONE:
					addNew.add(new SingleByteUnitAddressSeeker(this.getDiscovery(), this.network, address.intValue()));
					break;
				default:
			}
		}
		
	}

	 if(report == true) this.reportSerials();

	 // After this the bundle holds only the retry seekers, so the following waits and
	 // reportSerials see only them.
	 seekerBundle.removeFinished();				//Remove finished commands from the bundle before replacing them
	 seekerBundle.commands.clear();

	 if(addNew.size()>0)
	 {
		Iterator<SingleByteUnitAddressSeeker> scoutIterator = addNew.iterator();

		while(scoutIterator.hasNext())											//Start a retry seeker for each address
		{
			SingleByteUnitAddressSeeker seeker = scoutIterator.next();
			this.seekerBundle.commands.add(seeker);
			// Each retry seeker runs on its own thread, and starts are spaced by the same
			// curInterval pause.
			new Thread(seeker).start();

			for(int wait = 0; wait < curInterval; wait++)
			{
				this.waitAndCheckTimeout();
			}
		}

		// Wait for the retry seekers to finish.
		while(this.seekerBundle.hasIncomplete())
		{
			this.waitAndCheckTimeout();
		}

		HashMap<Integer, CBusUnitAddressSeekerBaseCommand.SeekerResponse> responseMap = this.seekerBundle.getResponses();
		Iterator<Integer> seekIt = responseMap.keySet().iterator();
		int i3;
		while(seekIt.hasNext())
		{
			
			i3 = (seekIt.next()).intValue();
	 
			CBusUnitAddressSeekerBaseCommand.SeekerResponse resp = responseMap.get(i3);
			ChannelState chanel = unitHealthMap.get(i3);

			if(chanel != null)
			{
				switch(resp)
		 		{
					// Second pass: OLD no longer overwrites a waiting unit, NONE resets the
					// channel and falls through into SINGLE and default, which change nothing.
					case DUPLICATES:
						chanel.setWaiting();
						break;
					case OLD:
				 		if(chanel.isDone())
				 		{
							chanel.setActive();
						}

						else if(!chanel.isWaiting())
						{
							chanel.setFailed();
						}
						break;
					case NONE:
						chanel.reset();
					case SINGLE:
					default:
				}
			}
		}
	 }

	 if(report == true) this.reportSerials();
	 return unitHealthMap;
 }

/** Report serial numbers found by finished four-byte seekers
  *   to the ResponseListener */
 public void reportSerials()
 {
	 CBusUnitAddressSeekerBundle sb = this.seekerBundle;
	 ArrayList<String> reports = new ArrayList<String>();
	Iterator<CBusUnitAddressSeekerBaseCommand> als = sb.commands.iterator();

	 while(als.hasNext())
	 {
 		CBusUnitAddressSeekerBaseCommand cmd = als.next();
		CBusUnitAddressSeekerBaseCommand scmd = cmd;
		String dlen = "";
		int pkti = -1;

		if(cmd.finished)
		{
		 	if(scmd instanceof FourByteUnitAddressSeeker) 
		 	{
				CglTreeValidator sccb;
				FourByteUnitAddressSeeker cmd4 = (FourByteUnitAddressSeeker)scmd;
				sccb = sb.serials.getByAddress(scmd.getAddress());

				// An address whose serials are already recorded is skipped, so repeated calls
				// report each address only once.
				if(sccb != null) continue;
				else
				{
					sccb = new CglTreeValidator(sb);
				}

				// The validator's unitCount field is used here to hold the unit address.
				sccb.unitCount = scmd.getAddress();
				sb.serials.add(sccb);
				dlen = "";
				pkti = 0;

				Collection<SerialNumber> serials = cmd4.collectUnits();

				Iterator<SerialNumber> sgix = serials.iterator();

				while(sgix.hasNext())
				{
					SerialNumber serial = sgix.next();
					pkti ++;

					// Joins serials with commas, so two serials give "a, b" in dotted form.
					if(dlen != "")
					{
						dlen += ", ";
					}

					dlen += serial.formatDotted();

					(sccb).units.add(serial);
				}

				// An address whose seeker found no serials produces no report line.
				if(pkti > 0)
				{
					String report = "Net Sync: Serials found at address "+scmd.getAddress()+": "+dlen;
					reports.add(report);
				}
			}
		}
	 }
	 
	 // Without a listener the collected reports are dropped and not logged.
	 if(this.messageSink != null)									//Pass the reports on to the listener
	 {
		 Iterator<String> js;
		 js = reports.iterator();

		 while(js.hasNext())
		 {
			 String ksx = js.next();
			 this.reportStatus(ksx);
		 }
	 }
 }

/**
 * Query the MMI status of all unit addresses on the network.
 *
 * @return	A map of unit addresses to their MMI results.
 */
 public MMIResultMap fetchMmiResults() throws CBusNetworkException
 {
	NameValidator mmiAccess = new NameValidator(this.network);
	UnitMap highMap = mmiAccess.queryUnits(this.getDiscovery());
	
	// A null unit map turns into a CBusNetworkException, which discoverUnits passes on to its
	// caller.
	if(highMap == null) throw new CBusNetworkException("MMI command failed");

	MMIResultMap resultMap = new MMIResultMap();
	UnitMap highLevels = highMap;
	MMIResultMap lowLevels = resultMap;							
																					
	// Copies each unit present in the query result, for addresses 0 to maxUnits - 1, into a Level2
	// keyed by its address; absent units get no key.
	for(int i = 0; i < CBusBaseNetwork.maxUnits; i++)								
	{
		if(highLevels.hasUnit(i))										
		{
			Level2 level2 = new Level2();
			level2.setLevel(highLevels.entries[i]);
			lowLevels.put(i, level2);
		}
	}

	return resultMap;
 }

 /**
 * Stack of units being unravelled.
 */
 public static class UnitUnravelStack
	extends Vector<Integer>
 {
	private static final long serialVersionUID = -8687459878320478477L;
	final NetworkDiscoverer networkDiscoverer;

	/**
	 * Copies the Integer values from the given stack, or starts empty when it is null.
	 */
	private UnitUnravelStack(NetworkDiscoverer discoverer, UnitUnravelStack stack)
	{
		super();
		networkDiscoverer = discoverer;
		Integer localInteger;
		if (stack != null)
		{
			for (Iterator localIterator = stack.iterator(); localIterator.hasNext();)
			{
				localInteger = (Integer)localIterator.next();
				add(Integer.valueOf(localInteger.intValue()));
			}
		}
	}

	private boolean containsUnit(int unitId)
	{
		// The int is boxed to an Integer, which matches stored entries by value.
		return contains(unitId);
	}
 }
}
