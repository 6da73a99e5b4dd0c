package com.brinono.cgate.cbus.net;

import unnamed.CheckUnravel;
import unnamed.CheckUnit;
import unnamed.NetClocks;
import unnamed.CloseNetwork;
import unnamed.CreateNetwork;
import unnamed.DeleteNetwork;
import unnamed.FlushNetwork;
import unnamed.LearnCommand;
import unnamed.ListAllNetworksCommand;
import unnamed.ListNetworksCommand;
import unnamed.LoadNetworksCommand;
import unnamed.OpenNetworkCommand;
import unnamed.PingNetworkCommand;
import unnamed.IdentifyProjectCommand;
import unnamed.RenameNetworkCommand;
import unnamed.SaveNetworksCommand;
import unnamed.SetProjectIdentifyCommand;
import unnamed.NetSyncCommand;
import unnamed.NetSyncNewCommand;
import unnamed.NetStateIntervalCommand;
import unnamed.UnravelNetworkCommand;
import unnamed.UnravelUnitCommand;
import unnamed.CommandGroup;
import unnamed.AccessLevel;

/**
 * NET command group, access level 5. The first argument maps to the subcommand object registered
 * under that word. Keys must be unique and lowercase as written; "pingu" and "checkunit" are
 * matched as they stand.
 */
public class NetCommand extends CommandGroup {

	public NetCommand() {	
		this.accessLevel = new AccessLevel(5);
		this.name = "NET";
		this.addCommand("list", new ListNetworksCommand());
		this.addCommand("create", new CreateNetwork());
		this.addCommand("delete", new DeleteNetwork());
		this.addCommand("open", new OpenNetworkCommand());
		this.addCommand("close", new CloseNetwork());
		this.addCommand("load", new LoadNetworksCommand());
		this.addCommand("save", new SaveNetworksCommand());
		this.addCommand("project_identify", new IdentifyProjectCommand());
		this.addCommand("set_project_identify", new SetProjectIdentifyCommand());
		this.addCommand("sync", new NetSyncCommand());
		this.addCommand("flush", new FlushNetwork());
		this.addCommand("check_unravel", new CheckUnravel());
		this.addCommand("checkunit", new CheckUnit());
		this.addCommand("learn", new LearnCommand());
		this.addCommand("pingu", new PingNetworkCommand());
		this.addCommand("syncnew", new NetSyncNewCommand());
		this.addCommand("rename", new RenameNetworkCommand());
		this.addCommand("list_all", new ListAllNetworksCommand());
		this.addCommand("state_interval", new NetStateIntervalCommand());
		this.addCommand("unravel", new UnravelNetworkCommand());
		this.addCommand("unravelunit", new UnravelUnitCommand());
		this.addCommand("clocks", new NetClocks());
	}
}
