package com.brinono.cgate.cbus.pp;

import unnamed.GetUnitCatalogCommand;
import unnamed.UnitSpecParametersCommand;
import unnamed.ReadParameterCommand;
import unnamed.ListCatalogNumbersCommand;
import unnamed.ListLocksCommand;
import unnamed.ProgramUnitCommand;
import unnamed.LoadUnitSpecCommand;
import unnamed.LockCommand;
import unnamed.CreateUnitCommand;
import unnamed.VersionCommand;
import unnamed.GetUnitParamCommand;
import unnamed.ReloadCatalogCommand;
import unnamed.StartProgramCommand;
import unnamed.DownloadProgramCommand;
import unnamed.DownloadProgramAllCommand;
import unnamed.SetProgramParamCommand;
import unnamed.WriteProgramBytesCommand;
import unnamed.CreateProgramCommand;
import unnamed.CancelLockCommand;
import unnamed.CatalogInfoCommand;
import unnamed.PatchListCommand;
import unnamed.ParamCopyCommand;
import unnamed.MemoryDumpCommand;
import unnamed.ProgramEndCommand;
import unnamed.ParamGetCommand;
import unnamed.ReadRawDataCommand;
import unnamed.UnlockCommand;
import unnamed.UnitsCommand;
import unnamed.WritePatchCommand;
import unnamed.CommandGroup;
import unnamed.AccessLevel;

/**
 * PP command group, access level 7, which is higher than NET and PORT. Several subcommand words
 * differ from their handler names; for example "start" maps to CreateProgramCommand and
 * "reset_to_defaults" maps to StartProgramCommand. Changing a key changes the command clients must
 * send.
 */
public class PPCommand extends CommandGroup {
	public PPCommand() {
		this.accessLevel = new AccessLevel(7);
		this.name = "PP";
		this.addCommand("lock", new LockCommand());
		this.addCommand("unlock", new UnlockCommand());
		this.addCommand("cancel_lock", new CancelLockCommand());
		this.addCommand("start", new CreateProgramCommand());
		this.addCommand("end", new ProgramEndCommand());
		this.addCommand("units", new UnitsCommand());
		this.addCommand("new", new CreateUnitCommand());
		this.addCommand("debug", new MemoryDumpCommand());
		this.addCommand("load", new ProgramUnitCommand());
		this.addCommand("save", new DownloadProgramCommand());
		this.addCommand("save_to_source", new DownloadProgramAllCommand());
		this.addCommand("set", new SetProgramParamCommand());
		this.addCommand("get", new ParamGetCommand());
		this.addCommand("info", new ReadParameterCommand());
		this.addCommand("list_lock", new ListLocksCommand());
		this.addCommand("load_from_file", new LoadUnitSpecCommand());
		this.addCommand("get_unit_spec", new UnitSpecParametersCommand());
		this.addCommand("get_unit_catalog", new GetUnitCatalogCommand());
		this.addCommand("reload_catalog", new ReloadCatalogCommand());
		this.addCommand("catalog_info", new CatalogInfoCommand());
		this.addCommand("list_catalog_numbers", new ListCatalogNumbersCommand());
		this.addCommand("get_raw_data", new ReadRawDataCommand());
		this.addCommand("set_raw_data", new WriteProgramBytesCommand());
		this.addCommand("copy", new ParamCopyCommand());
		this.addCommand("quickget", new GetUnitParamCommand());
		this.addCommand("reset_to_defaults", new StartProgramCommand());
		this.addCommand("patch_version", new VersionCommand());
		this.addCommand("check_patch", new PatchListCommand());
		this.addCommand("write_patch", new WritePatchCommand());
	}
}
