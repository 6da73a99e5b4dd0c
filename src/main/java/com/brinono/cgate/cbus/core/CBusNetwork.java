/*
 * C-Bus network reached through a gateway: the project, remote host, port and credentials all pass
 * straight to GatewayNetwork.
 */
package com.brinono.cgate.cbus.core;

import com.brinono.cgate.project.Project;

import unnamed.GatewayNetwork;

public class CBusNetwork
extends GatewayNetwork {
	
	public CBusNetwork(Project project, String remoteAddress, String remotePort, String username, String password) {
		super(project, remoteAddress, remotePort, username, password);
	}
	
	/**
	 * A plain downcast with no conversion; it throws ClassCastException unless the object's
	 * runtime type is CBusNetwork.
	 */
	public static CBusNetwork fromBase(CBusBaseNetwork baseNetwork) {
		return (CBusNetwork)baseNetwork;
	}

}
