package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import unnamed.AccessToken;
import unnamed.FourByteUnitAddressSeeker;
import unnamed.Level2;
import unnamed.NameValidator;
import unnamed.ResponseListener;
import unnamed.SerialNumber;
import unnamed.SerialNumberRequest;
import unnamed.UnitMap;
import unnamed.UnitSlotInfo;
import unnamed.UnitTable2;

/**
 * Finds units that share a unit address on one network and moves all but one of them, by serial
 * number, to free addresses (or, when asked to match the tag database, to the address the
 * database gives that serial number). Parallels the network discoverer used by a sync.
 */
public class CBusNetworkUnraveller
{
	public AccessToken		 discovery		  = null;
	public CBusBaseNetwork	 network		  = null;
	public ResponseListener	 messageSink	  = null;
	public long				 lastCommandTime;
	public CBusUnitAddressSeekerBundle seekerBundle = null;
	public UnitTable2		 unitTable		  = null;

	/**
	 * Create a network unraveller.
	 */
	public CBusNetworkUnraveller(CBusBaseNetwork network, ResponseListener messageSink)
	{
		this.lastCommandTime = -1L;
		this.network = network;
		this.messageSink = messageSink;
		this.getDiscovery();
		this.seekerBundle = new CBusUnitAddressSeekerBundle(this.network);
		this.unitTable = new UnitTable2(this);
	}

	public AccessToken getDiscovery()
	{
		if (this.discovery == null)
		{
			// Created once, so every command of this unravel shares one token labelled with the
			// network number.
			this.discovery = new AccessToken("Network " + (this.network.networkNumber) + " Unravel");
		}
		return this.discovery;
	}

	/**
	 * Send a status message to the response listener, if any, and log it as a system event.
	 */
	public synchronized void reportStatus(String message)
	{
		if (messageSink != null)
		{
			// This is reset only when a listener exists, so the 15 second reminder counts from the
			// last report.
			lastCommandTime = System.currentTimeMillis();
			this.messageSink.setLabel(message);
			this.messageSink.finishResponse();
		}
		SysEvent.log(7, 753, network.signature, message);
	}

	public synchronized void waitAndCheckTimeout()
	{
		// Each call sleeps 40 ms. An interrupt is swallowed, which ends the sleep early and clears
		// the thread's interrupt flag.
		try { Thread.sleep(40); } catch (InterruptedException e) {}

		// At -1 no report has been sent yet, so no reminder is given.
		if ((this.messageSink != null)
				&& (this.lastCommandTime >= 0L)
				&& (System.currentTimeMillis() >= (this.lastCommandTime + 15000L)))
		{
			this.reportStatus("Command still in progress, please wait.");
		}
	}

	private boolean isStopped()
	{
		// Hiding the listener is the stop signal. Without a listener the unravel runs to the end.
		return this.messageSink != null && this.messageSink.isHidden();
	}

	/**
	 * Unravel the given unit addresses, or every address that answers the MMI when none are
	 * given. With matchDb, units move where possible to their addresses in the tag database.
	 */
	public void unravel(Vector<Integer> addresses, boolean matchDb) throws CBusNetworkException
	{
		this.reportStatus("Unravel: started");
		MMIResultMap mmiMap = this.fetchMmiResults();
		this.reportStatus("Unravel: MMI unit count: " + mmiMap.size());
		this.reportStatus("Unravel: MMI units at: " + mmiMap.getUnitAddresses());

		Iterator<Integer> mmiIt = mmiMap.keySet().iterator();
		while (mmiIt.hasNext())
		{
			Integer address = mmiIt.next();
			// Every answering address is recorded in the table before any address is chosen for a
			// move.
			this.unitTable.getUnit(address).state = mmiMap.get(address);
		}
		if (matchDb && !this.unitTable.scanNetwork(this.network))
		{
			this.reportStatus("Unravel: no matching network in the tag database, database addresses not used");
			// From here on, every move goes to a free address.
			matchDb = false;
		}

		if (addresses == null)
		{
			addresses = new Vector<Integer>();
			// Null means every address that answered the MMI. Requested addresses that did not
			// answer are skipped below.
			addresses.addAll(mmiMap.keySet());
		}

		// one four-byte seeker per answering address, 400 ms apart
		Iterator<Integer> it = addresses.iterator();
		while (it.hasNext())
		{
			Integer address = it.next();
			if (!mmiMap.keySet().contains(address))
			{
				continue;
			}
			if (this.isStopped())
			{
				this.reportStatus("Unravel: stopped by command.");
				return;
			}
			this.seekerBundle.startSeeker(address.intValue(), this.getDiscovery());
			// Ten waits of 40 ms give the 400 ms gap between seekers.
			for (int wait = 0; wait < 10; wait++)
			{
				this.waitAndCheckTimeout();
			}
		}
		// All first-round seekers must finish before any is judged.
		while (this.seekerBundle.hasIncomplete())
		{
			this.waitAndCheckTimeout();
		}

		UnitUnravelStack handled = new UnitUnravelStack(this, null);
		int moved = 0;
		int failed = 0;
		FourByteUnitAddressSeeker seeker;
		// Seekers that moveUnit starts add new candidates, so moved-to addresses are checked by
		// later passes of this loop.
		while ((seeker = this.seekerBundle.findProblemSeeker(this.unitTable)) != null)
		{
			if (this.isStopped())
			{
				this.reportStatus("Unravel: stopped by command.");
				return;
			}
			// The seeker is removed first, so the same seeker is not returned again.
			this.seekerBundle.removeSeeker(seeker);
			int address = seeker.getAddress();
			// each address is sorted out once; moved units land on addresses not seen before
			if (handled.containsUnit(address))
			{
				// A second problem at a handled address counts as a failure rather than another
				// round, which bounds the loop.
				this.reportStatus("Unravel: unable to resolve address " + address);
				failed++;
				continue;
			}
			handled.add(Integer.valueOf(address));

			CBusUnitAddressSeekerBaseCommand.SeekerResponse response = seeker.getResponse();
			UnitSlotInfo slot = this.unitTable.getUnit(Integer.valueOf(address));
			ArrayList<SerialNumber> serials = seeker.collectUnits();
			slot.entries = serials;
			this.reportStatus("Unravel: units at address " + address + ": " + slot.joinEntryNames());

			if (response == CBusUnitAddressSeekerBaseCommand.SeekerResponse.OLD)
			{
				// Units that answer without a serial number cannot be addressed by serial, so none
				// here is moved.
				this.reportStatus("Unravel: unit at address " + address + " has no serial number and cannot be moved");
				failed++;
				continue;
			}

			// The unit that stays: the one the database puts here, else the first one found,
			// unless the address belongs to another unit in the database.
			SerialNumber stays = null;
			for (SerialNumber serial : serials)
			{
				// Serials are compared as hex text because the owner and the found serial are
				// separate objects.
				if (slot.owner != null && slot.owner.toHexString().equals(serial.toHexString()))
				{
					stays = serial;
				}
			}
			// With no owner here and an active slot, no unit stays and every unit is moved.
			if (stays == null && !slot.active && serials.size() > 0)
			{
				stays = serials.get(0);
			}

			for (SerialNumber serial : serials)
			{
				// Reference comparison matches exactly the list element chosen above.
				if (serial == stays)
				{
					continue;
				}
				if (serial.isDefault())
				{
					this.reportStatus("Unravel: a unit at address " + address + " has no serial number and cannot be moved");
					failed++;
					continue;
				}
				if (this.isStopped())
				{
					this.reportStatus("Unravel: stopped by command.");
					return;
				}
				if (this.moveUnit(serial, address, matchDb))
				{
					moved++;
				}
				else
				{
					failed++;
				}
			}

			// check the moved units at their new addresses
			while (this.seekerBundle.hasIncomplete())
			{
				this.waitAndCheckTimeout();
			}
		}

		this.seekerBundle.clearSeekers();
		this.reportStatus("Unravel: units moved: " + moved);
		if (failed > 0)
		{
			this.reportStatus("Unravel: units not resolved: " + failed);
		}
		this.reportStatus("Unravel: complete");
	}

	/**
	 * Move the unit with the given serial number off the given address, to its database address
	 * when matchDb is set and that address is free, otherwise to a free address.
	 */
	private boolean moveUnit(SerialNumber serial, int fromAddress, boolean matchDb)
	{
		UnitSlotInfo target = null;
		if (matchDb)
		{
			target = this.unitTable.findOwnedUnit(serial);
			// The database address is used only when it is free. Otherwise a free address is
			// searched for, as without matchDb.
			if (target != null && !target.isAvailable())
			{
				target = null;
			}
		}
		if (target == null)
		{
			target = this.unitTable.findFreeUnit(true);
		}
		if (target == null)
		{
			this.reportStatus("Unravel: no free address for unit " + serial.formatDotted());
			return false;
		}

		this.reportStatus("Unravel: moving unit " + serial.formatDotted() + " from " + fromAddress + " to " + target.address);
		SerialNumberRequest request = new SerialNumberRequest();
		request.prepareRequest(serial, target.address);
		request.setContext(this.getDiscovery());
		request.setNetwork(this.network);
		try
		{
			request.send();
		}
		catch (CBusCommandException e)
		{
			this.reportStatus("Unravel: address change failed (" + e.getMessage() + ")");
			return false;
		}
		if (!request.isComplete())
		{
			this.reportStatus("Unravel: address change failed for unit " + serial.formatDotted());
			return false;
		}

		// the slot is now taken
		Level2 level = new Level2();
		// Level 1 marks the target slot as taken before the next move looks for a free address.
		level.setLevel(1);
		target.state = level;
		target.entries.add(serial);
		this.network.clearUnitAddressSlot(this.getDiscovery(), target.address);
		this.network.clearUnitAddressSlot(this.getDiscovery(), fromAddress);
		// A new seeker confirms the unit answers alone at its new address; unravel waits for it.
		this.seekerBundle.startSeeker(target.address, this.getDiscovery());
		this.reportStatus("Unravel: address changed");
		return true;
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

		// A failed MMI throws before any unit is touched.
		if (highMap == null) throw new CBusNetworkException("MMI command failed");

		MMIResultMap resultMap = new MMIResultMap();
		// Addresses run from 0 to maxUnits - 1.
		for (int i = 0; i < CBusBaseNetwork.maxUnits; i++)
		{
			if (highMap.hasUnit(i))
			{
				Level2 level2 = new Level2();
				level2.setLevel(highMap.entries[i]);
				resultMap.put(i, level2);
			}
		}
		return resultMap;
	}

	/**
	 * Bytes of first followed by bytes of second.
	 */
	public static byte[] concat(byte[] first, byte[] second)
	{
		// A null argument throws NullPointerException.
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Two-byte CRC (CCITT polynomial 0x1021, start value 0xFFFF), high byte first.
	 */
	public static byte[] crc(byte[] data)
	{
		// Example: the bytes of "123456789" give {0x29, 0xB1}, and empty input gives {0xFF, 0xFF}.
		int crc = 0xFFFF;
		for (byte b : data)
		{
			// Masking with 0xff stops negative bytes from sign-extending into the high bits.
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++)
			{
				crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
			}
			// Shifts in the inner loop can grow past 16 bits, so the value is trimmed after each
			// byte. Only bit 15 is tested, so the result is not affected.
			crc &= 0xFFFF;
		}
		return new byte[] { (byte) (crc >> 8), (byte) crc };
	}

	/**
	 * Two hexadecimal digits, upper case, for a byte value.
	 */
	public static String hexText(int value)
	{
		// Only the low byte counts. For example, 10 gives "0A", 300 gives "2C" and -1 gives "FF".
		String text = Integer.toHexString(value & 0xff).toUpperCase();
		return text.length() < 2 ? "0" + text : text;
	}

	/**
	 * Stack of units being unravelled.
	 */
	public static class UnitUnravelStack
		extends Vector<Integer>
	{
		private static final long serialVersionUID = -8687459878320478477L;
		final CBusNetworkUnraveller unraveller;

		/**
		 * Starts from a copy of the parent stack, or empty when it is null, leaving the parent unchanged
		 * as units are pushed.
		 */
		public UnitUnravelStack(CBusNetworkUnraveller unraveller, UnitUnravelStack stack)
		{
			super();
			this.unraveller = unraveller;
			Integer localInteger;
			if (stack != null)
			{
				for (Iterator localIterator = stack.iterator(); localIterator.hasNext();)
				{
					localInteger = (Integer)localIterator.next();
					// The parent's elements are added to this list, so later pushes never reach
					// the parent.
					add(Integer.valueOf(localInteger.intValue()));
				}
			}
		}

		private boolean containsUnit(int unitId)
		{
			// The lookup is by value, since contains uses Integer.equals on the boxed id.
			return contains(unitId);
		}
	}
}
