/*
 * Builds the "PP" command group at access level 7 and registers one handler per subcommand word
 * through addSubcommand. The table is the only link from the typed word to its handler, and many
 * words do not match their class names. Lock handling is split across lock, unlock, cancel_lock
 * and list_lock.
 */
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
import unnamed.ListSessionsCommand;
import unnamed.PatchCommand2;
import unnamed.CommandGroup;
import unnamed.AccessLevel;

public class PPCommand extends CommandGroup {
	public PPCommand() {
		// Level 7 here, while the NET and PORT groups use 5.
		this.accessChecker = new AccessLevel(7);
		this.commandPrefix = "PP";
		this.addSubcommand("lock", new LockCommand());
		this.addSubcommand("unlock", new UnlockCommand());
		this.addSubcommand("cancel_lock", new CancelLockCommand());
		// Words and classes often differ: "start" maps to CreateProgramCommand, "new" to
		// CreateUnitCommand, "debug" to MemoryDumpCommand, "load" to ProgramUnitCommand, "save" to
		// DownloadProgramCommand, "info" to ReadParameterCommand, and "reset_to_defaults" to
		// StartProgramCommand. Changing a key changes what users type, not which class runs.
		this.addSubcommand("start", new CreateProgramCommand());
		this.addSubcommand("end", new ProgramEndCommand());
		this.addSubcommand("units", new ListSessionsCommand());
		this.addSubcommand("new", new CreateUnitCommand());
		this.addSubcommand("debug", new MemoryDumpCommand());
		this.addSubcommand("load", new ProgramUnitCommand());
		this.addSubcommand("save", new DownloadProgramCommand());
		this.addSubcommand("save_to_source", new DownloadProgramAllCommand());
		this.addSubcommand("set", new SetProgramParamCommand());
		this.addSubcommand("get", new ParamGetCommand());
		this.addSubcommand("info", new ReadParameterCommand());
		this.addSubcommand("list_lock", new ListLocksCommand());
		this.addSubcommand("load_from_file", new LoadUnitSpecCommand());
		this.addSubcommand("get_unit_spec", new UnitSpecParametersCommand());
		this.addSubcommand("get_unit_catalog", new GetUnitCatalogCommand());
		this.addSubcommand("reload_catalog", new ReloadCatalogCommand());
		this.addSubcommand("catalog_info", new CatalogInfoCommand());
		this.addSubcommand("list_catalog_numbers", new ListCatalogNumbersCommand());
		this.addSubcommand("get_raw_data", new ReadRawDataCommand());
		this.addSubcommand("set_raw_data", new WriteProgramBytesCommand());
		this.addSubcommand("copy", new ParamCopyCommand());
		this.addSubcommand("quickget", new GetUnitParamCommand());
		this.addSubcommand("reset_to_defaults", new StartProgramCommand());
		this.addSubcommand("patch_version", new VersionCommand());
		this.addSubcommand("check_patch", new PatchListCommand());
		this.addSubcommand("write_patch", new PatchCommand2());
	}
}
