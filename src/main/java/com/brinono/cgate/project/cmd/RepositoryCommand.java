/*
 * Groups the repository subcommands under the REPOSITORY prefix, with an access checker built with
 * level 4; the keyword use maps to RepositorySelectCommand.
 */
package com.brinono.cgate.project.cmd;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.RepositoryListCommand;
import unnamed.RepositorySelectCommand;

public class RepositoryCommand extends CommandGroup {
	public RepositoryCommand() {
		this.accessChecker = new AccessLevel(4);
		this.commandPrefix = "REPOSITORY";

		addSubcommand("list", new RepositoryListCommand());
		addSubcommand("use", new RepositorySelectCommand());
	}
}
