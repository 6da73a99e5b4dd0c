/*
 * Holds the unit-address seeker tasks run against one network, each on its own thread, and
 * inspects their results. Tasks enter the shared commands list when started. The query methods
 * read each task's completed flag, resolved state and response from that list. collectSerials
 * records, per address, the serial numbers a four-byte seeker found, and removeFinished or
 * clearSeekers prune the list. As an AddressFilter it admits every network and application.
 */
package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.AccessToken;
import unnamed.AddressFilter;
import unnamed.CglTreeValidator;
import unnamed.FourByteUnitAddressSeeker;
import unnamed.SerialNumber;
import unnamed.SingleByteUnitAddressSeeker;
import unnamed.UnitTable2;

public class CBusUnitAddressSeekerBundle
  implements AddressFilter
{
  /**
   * Passed to each four-byte seeker and used for its signature when logging.
   */
  private CBusBaseNetwork network;
  public ArrayList<CBusUnitAddressSeekerBaseCommand> commands;
  public UnitAddressSerialsCollection serials;
  
  public CBusUnitAddressSeekerBundle(CBusBaseNetwork network)
  {
    commands = new ArrayList();
    serials = new UnitAddressSerialsCollection(this);
    this.network = network;
  }
  
  /**
   * Leaves commands, serials and network null, so methods that use them throw NullPointerException
   * unless the public fields are assigned first.
   */
  public CBusUnitAddressSeekerBundle()
  {
  }
  
  /**
   * The task is added to the list before its thread starts, so the query methods see it even if it
   * finishes at once; the caller gets the task back to follow it.
   */
  public final FourByteUnitAddressSeeker startSeeker(int address, AccessToken ti)
  {
    FourByteUnitAddressSeeker task = new FourByteUnitAddressSeeker(ti, network, address);
    commands.add(task);
    Thread thread = new Thread(task);
    thread.start();
    return task;
  }
  
  /**
   * Same as startSeeker, but for a single-byte seeker the caller built; it is not returned because
   * the caller already holds it.
   */
  public final void startTask(SingleByteUnitAddressSeeker task)
  {
    commands.add(task);
    Thread thread = new Thread(task);
    thread.start();
  }
  
  /**
   * Walks the list in order and returns the first resolved four-byte seeker whose result signals a
   * problem, or null when none does.
   */
  public final FourByteUnitAddressSeeker findProblemSeeker(UnitTable2 unitTable)
  {
    logMessage("Unravel DEBUG: checking seekers...");
    Iterator localIterator = commands.iterator();
    while (localIterator.hasNext())
    {
      CBusUnitAddressSeekerBaseCommand command = (CBusUnitAddressSeekerBaseCommand)localIterator.next();
      
      // Only four-byte seekers are checked; any other command in the list is skipped.
      if ((command instanceof FourByteUnitAddressSeeker))
      {
        FourByteUnitAddressSeeker seeker = (FourByteUnitAddressSeeker)command;
        logMessage(new StringBuilder().append("Unravel DEBUG: checking seeker at address ").append(seeker.getAddress()).toString());
        if (seeker.isResolved())
        {
          boolean seekerAddressUsed = unitTable.getUnit(Integer.valueOf(seeker.getAddress())).active;
          
          CBusUnitAddressSeekerBaseCommand.SeekerResponse seekerResponse = seeker.getResponse();
          // These are the problem cases: DUPLICATES, OLD, or SINGLE at an address the table
          // already marks active. For example, SINGLE at address 5 with unit 5 active is returned,
          // while SINGLE at an inactive address is skipped.
          if ((seekerResponse == CBusUnitAddressSeekerBaseCommand.SeekerResponse.DUPLICATES) || ((seekerResponse == CBusUnitAddressSeekerBaseCommand.SeekerResponse.SINGLE) && (seekerAddressUsed)) || (seekerResponse == CBusUnitAddressSeekerBaseCommand.SeekerResponse.OLD))
          {
            logMessage(new StringBuilder().append("Unravel DEBUG: problem seeker detected at address ").append(seeker.getAddress()).toString());
            return seeker;
          }
        }
      }
    }
    return null;
  }
  
  public final void removeFinished()
  {
    // Removal goes through the iterator, since removing from the list inside the loop would throw
    // ConcurrentModificationException.
    for (Iterator iterator = commands.iterator(); iterator.hasNext();)
    {
      CBusUnitAddressSeekerBaseCommand command = (CBusUnitAddressSeekerBaseCommand)iterator.next();
      if (command.isResolved()) {
        iterator.remove();
      }
    }
  }
  
  public final void clearSeekers()
  {
    commands.clear();
  }
  
  public final void removeSeeker(FourByteUnitAddressSeeker task)
  {
    commands.remove(task);
  }
  
  /**
   * True as soon as any command has not set completed; an empty list gives false.
   */
  public final boolean hasIncomplete()
  {
    for (Object t : commands)
    {
      CBusUnitAddressSeekerBaseCommand thread = (CBusUnitAddressSeekerBaseCommand)t;
      if (!thread.completed) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Stricter than hasIncomplete, since each command must be both completed and resolved; an empty
   * list gives true.
   */
  private boolean allDone()
  {
    for (CBusUnitAddressSeekerBaseCommand command : commands) {
      if ((!command.completed) || (!command.isResolved())) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Keyed by address, so when two commands share an address the later one in the list overwrites
   * the earlier.
   */
  public final HashMap<Integer, CBusUnitAddressSeekerBaseCommand.SeekerResponse> getResponses()
  {
    HashMap<Integer, CBusUnitAddressSeekerBaseCommand.SeekerResponse> responses = new HashMap<Integer, CBusUnitAddressSeekerBaseCommand.SeekerResponse>();
    for (CBusUnitAddressSeekerBaseCommand command : commands)
    {
      CBusUnitAddressSeekerBaseCommand.SeekerResponse sr = command.getResponse();
      responses.put(command.getAddress(), sr);
    }
    return responses;
  }
  
  /**
   * Adds and returns an entry for the first completed command whose address has none yet, or null.
   * Unlike collectSerials it does not check the seeker type or fill in units.
   */
  private CglTreeValidator createSerialEntry()
  {
    for (Iterator localIterator = commands.iterator(); localIterator.hasNext();)
    {
      CBusUnitAddressSeekerBaseCommand command = (CBusUnitAddressSeekerBaseCommand)localIterator.next();
      if (command.completed)
      {
        CglTreeValidator serialEntry = serials.getByAddress(command.getAddress());
        if (serialEntry == null)
        {
          serialEntry = new CglTreeValidator(this);
          // The address is stored in unitCount, the field getByAddress matches on.
          serialEntry.unitCount = command.getAddress();
          serials.add(serialEntry);
          return serialEntry;
        }
      }
    }
    return null;
  }
  
  public final ArrayList<String> collectSerials()
  {
    ArrayList<String> messages = new ArrayList();
    for (Object q : commands)
    {
      CBusUnitAddressSeekerBaseCommand command = (CBusUnitAddressSeekerBaseCommand)q;
      if (command.completed)
      {
        // Each address gets an entry only once, so repeat calls report only addresses not yet
        // recorded.
        if ((command instanceof FourByteUnitAddressSeeker) && (serials.getByAddress(command.getAddress()) == null))
        {
          CglTreeValidator serialEntry = new CglTreeValidator(this);
          serialEntry.unitCount = command.getAddress();
          serials.add(serialEntry);
          FourByteUnitAddressSeeker task = (FourByteUnitAddressSeeker)command;
          String serialNumber = "";
          int unitAt = 0;
          for (SerialNumber u : task.collectUnits())
          {
            unitAt++;
            // A separator goes before every serial but the first, so three units read "S1, S2,
            // S3".
            if (serialNumber != "") {
              serialNumber = serialNumber + ", ";
            }
            serialNumber = serialNumber + u.formatDotted();
            serialEntry.units.add(u);
          }
          // The entry is kept even when no serials came back, but only addresses with at least one
          // serial produce a message.
          if (unitAt > 0)
          {
            String message = "Net Sync: Serials found at address " + command.getAddress() + ": " + serialNumber;
            messages.add(message);
          }
        }
      }
    }
    return messages;
  }
  
  /**
   * Synchronized on the bundle and tagged with the network's signature, which needs network to be
   * set.
   */
  private synchronized void logMessage(String logMessage)
  {
    SysEvent.log(7, 753, network.signature, logMessage);
  }
  
  @Override
  public boolean isNetworkAllowed(int networkId)
  {
    return true;
  }
  
  @Override
  public boolean isApplicationAllowed(int applicationId)
  {
    return true;
  }

  /**
   * List of per-address serial entries that also keeps a reference to its owning bundle.
   */
  public static class UnitAddressSerialsCollection
    extends ArrayList<CglTreeValidator>
  {
    private static final long serialVersionUID = -7107812638545007829L;
    final CBusUnitAddressSeekerBundle bundle;
    
    public UnitAddressSerialsCollection(CBusUnitAddressSeekerBundle bundle)
    {
      this.bundle = bundle;
    }
    
    /**
     * Linear scan that returns the first entry whose unitCount equals the address, or null.
     */
    public final CglTreeValidator getByAddress(int unitsAddress)
    {
      for (int i = 0; i < size(); i++)
      {
        CglTreeValidator entry = (CglTreeValidator)get(i);
        if (entry.unitCount == unitsAddress) {
          return (CglTreeValidator)get(i);
        }
      }
      return null;
    }
  }
}
