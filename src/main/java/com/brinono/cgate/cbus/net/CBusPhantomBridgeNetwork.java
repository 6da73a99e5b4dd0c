/*
 * Marks a bridged network as a phantom: it adds nothing to the bridge network's behaviour, tags
 * the type with the PhantomNetwork interface and passes its constructor arguments straight to the
 * parent.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.project.Project;

import unnamed.PhantomNetwork;

public class CBusPhantomBridgeNetwork extends CBusBridgeNetwork implements PhantomNetwork {
	// ----------------------- construction -----------------------------------------------
	public CBusPhantomBridgeNetwork(Project project, String name, String address, String units, String notes) {
		super(project, name, address, units, notes);
	}
}
//======================================= EOC =============================================
