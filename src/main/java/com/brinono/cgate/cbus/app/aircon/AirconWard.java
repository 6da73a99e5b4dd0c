package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.sys.AddressSyntaxException;

import java.util.Hashtable;
import java.util.StringTokenizer;

import unnamed.EntityList;
import unnamed.ManagedObject;

/**
 * A ward (zone group) of the air-conditioning application; it holds the ward's schedules by
 * name, made when an address first names them.
 */
public class AirconWard extends ManagedObject
{
	/**
	 * Keyed by the lower-cased name, so schedule names match regardless of case.
	 */
	private final Hashtable<String, AirconSchedule> schedules = new Hashtable<String, AirconSchedule>();

	public AirconWard(int ward, CBusAirConditioningApplication parent) {
		super();
		signature.setNumber(ward, parent, false);
	}

	/** Resolves "schedule[/period]" below this ward. */
	final void resolveSchedule(String name, String period, StringTokenizer rest, EntityList list,
			boolean create) throws AddressSyntaxException {
		String key = name.toLowerCase();
		AirconSchedule schedule = schedules.get(key);
		if (schedule == null) {
			// A missing schedule is made when create is set or when a period is named. Only a bare
			// lookup without create fails.
			if (!create && period == null) {
				throw new AddressSyntaxException("Non-existent air-conditioning schedule address");
			}
			// The schedule is stored under the lower-cased key, so later lookups find this same
			// object.
			schedule = new AirconSchedule(key, this);
			schedules.put(key, schedule);
		}
		if (period == null) {
			list.add(schedule);
		}
		else {
			schedule.resolveAddress(period, rest, list, create);
		}
	}
}
