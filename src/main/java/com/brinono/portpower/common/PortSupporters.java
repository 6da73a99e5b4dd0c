package com.brinono.portpower.common;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.PortSupporter;

/**
 * PortPower based hashmap holding PortSupporters
 */
public class PortSupporters extends HashMap<String, PortSupporter> {

	private static final long serialVersionUID = 7874403831242895076L;

	/**
	 * Provides iterator over "values"
	 * 
	 * @return the default iterator for objects contained in this hashmap 
	 */
	public final Iterator<PortSupporter> iterator () {
		// Visits the supporters only, not their keys. Order follows the HashMap and is not fixed.
		return values().iterator();
	}

}
