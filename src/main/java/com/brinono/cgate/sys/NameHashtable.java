/*
 * A Hashtable that ignores null keys and values instead of throwing NullPointerException as
 * Hashtable does: put and remove do nothing and return null, and get returns null.
 */
package com.brinono.cgate.sys;

import java.util.Hashtable;

public class NameHashtable extends Hashtable<Object, Object> {
	private static final long serialVersionUID = -8201232917013964999L;

	public NameHashtable() {
		super();
	}

	public Object put(Object key, Object value) {
		// A null value does not remove an existing entry; the old mapping stays.
		if ((key == null) || (value == null))
			return null;
		return super.put(key, value);
	}

	public Object remove(Object key) {
		if (key == null)
			return null;
		return super.remove(key);
	}

	public Object get(Object key) {
		if (key == null)
			return null;
		return super.get(key);
	}
}
