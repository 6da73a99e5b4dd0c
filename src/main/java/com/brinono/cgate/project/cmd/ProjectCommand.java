/*
 * Groups the project management subcommands under the PROJECT prefix so that one command object
 * routes each keyword, such as load, save, start or archive, to its own handler. The constructor
 * sets the access checker and the prefix first, then registers sixteen handlers, each under a
 * distinct lowercase keyword.
 */
package com.brinono.cgate.project.cmd;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.ProjectArchiveCommand;
import unnamed.ProjectCloseCommand;
import unnamed.ProjectCopyCommand;
import unnamed.ProjectDeleteCommand;
import unnamed.ProjectDirCommand;
import unnamed.ProjectDirFullCommand;
import unnamed.ProjectListCommand;
import unnamed.ProjectLoadCommand;
import unnamed.ProjectNewCommand;
import unnamed.ProjectRenameCommand;
import unnamed.ProjectRepairCommand;
import unnamed.ProjectRestoreCommand;
import unnamed.ProjectSaveCommand;
import unnamed.ProjectStartCommand;
import unnamed.ProjectStopCommand;
import unnamed.ProjectUseCommand;

public class ProjectCommand extends CommandGroup {
	public ProjectCommand() {
		// The group's access checker is built with level 4, the same value the REPOSITORY group
		// uses.
		this.accessChecker = new AccessLevel(4);
		this.commandPrefix = "PROJECT";

		// Each keyword gets its own handler instance, so dir and dirfull are separate entries
		// rather than one handler with an option.
		addSubcommand("dir", new ProjectDirCommand());
		addSubcommand("dirfull", new ProjectDirFullCommand());
		addSubcommand("list", new ProjectListCommand());
		addSubcommand("delete", new ProjectDeleteCommand());
		addSubcommand("use", new ProjectUseCommand());
		addSubcommand("load", new ProjectLoadCommand());
		addSubcommand("save", new ProjectSaveCommand());
		addSubcommand("close", new ProjectCloseCommand());
		addSubcommand("start", new ProjectStartCommand());
		addSubcommand("stop", new ProjectStopCommand());
		addSubcommand("rename", new ProjectRenameCommand());
		addSubcommand("copy", new ProjectCopyCommand());
		addSubcommand("archive", new ProjectArchiveCommand());
		addSubcommand("restore", new ProjectRestoreCommand());
		addSubcommand("repair", new ProjectRepairCommand());
		addSubcommand("new", new ProjectNewCommand());
	}
}
