/*
 * Builds the "NET" command group: sets its access checker and prefix, then registers one handler
 * object per subcommand word through addSubcommand. The words are what users type after NET, so
 * renaming a key changes command syntax even when the handler class stays the same. Each
 * registration creates a fresh handler instance when the group is built.
 */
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
import unnamed.NetSyncStopCommand;
import unnamed.NetStateIntervalCommand;
import unnamed.UnravelNetworkCommand;
import unnamed.UnravelUnitCommand;
import unnamed.CommandGroup;
import unnamed.AccessLevel;

public class NetCommand extends CommandGroup {

	public NetCommand() {	
		// Level 5 matches the PORT group; the PP group uses 7.
		this.accessChecker = new AccessLevel(5);
		this.commandPrefix = "NET";
		this.addSubcommand("list", new ListNetworksCommand());
		this.addSubcommand("create", new CreateNetwork());
		this.addSubcommand("delete", new DeleteNetwork());
		this.addSubcommand("open", new OpenNetworkCommand());
		this.addSubcommand("close", new CloseNetwork());
		this.addSubcommand("load", new LoadNetworksCommand());
		this.addSubcommand("save", new SaveNetworksCommand());
		this.addSubcommand("project_identify", new IdentifyProjectCommand());
		this.addSubcommand("set_project_identify", new SetProjectIdentifyCommand());
		this.addSubcommand("sync", new NetSyncCommand());
		this.addSubcommand("flush", new FlushNetwork());
		this.addSubcommand("check_unravel", new CheckUnravel());
		this.addSubcommand("checkunit", new CheckUnit());
		this.addSubcommand("learn", new LearnCommand());
		// Several words differ from their class names, for example "pingu" maps to
		// PingNetworkCommand, "close" to CloseNetwork and "clocks" to NetClocks; search this
		// table, not the class names, when tracing a word to its handler.
		this.addSubcommand("pingu", new PingNetworkCommand());
		this.addSubcommand("syncnew", new NetSyncNewCommand());
		this.addSubcommand("syncstop", new NetSyncStopCommand());
		this.addSubcommand("rename", new RenameNetworkCommand());
		this.addSubcommand("list_all", new ListAllNetworksCommand());
		this.addSubcommand("state_interval", new NetStateIntervalCommand());
		this.addSubcommand("unravel", new UnravelNetworkCommand());
		this.addSubcommand("unravelunit", new UnravelUnitCommand());
		this.addSubcommand("clocks", new NetClocks());
	}
}
