/*
 * A GregorianCalendar in the default time zone, with a helper that shifts the time by a signed
 * number of milliseconds, carrying over into seconds and larger fields.
 */
package com.brinono.cgate.sys;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CGateCalendar extends GregorianCalendar {
	private static final long serialVersionUID = -8186011214216064509L;

	public CGateCalendar() {
		super(TimeZone.getDefault());
	}

	public CGateCalendar(Date date) {
		setTime(date);
	}

	public final void addMillis(int amount) {
		add(Calendar.MILLISECOND, amount);
	}
}
