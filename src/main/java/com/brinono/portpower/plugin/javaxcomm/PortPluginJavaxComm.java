/*
 * Exposes one PortSupporterJavaxComm, created with the plugin, as its serial port supporter.
 */
package com.brinono.portpower.plugin.javaxcomm;

import unnamed.PortPlugin;
import unnamed.PortSupporter;

public class PortPluginJavaxComm implements PortPlugin{

	private PortSupporterJavaxComm supporter = new PortSupporterJavaxComm();
	
	@Override
	public final PortSupporter getSupporter() {
		return supporter;
		}

	
}
