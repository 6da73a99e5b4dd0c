/*
 * Sets up the FILE command group. An instance initializer sets an access level of 5 and the FILE
 * prefix, then binds seven subcommand words to file handlers.
 */
package com.brinono.cgate.file;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.DeleteFileCommand;
import unnamed.DownloadFileCommand;
import unnamed.ListDirectoryCommand;
import unnamed.MakeDirectoryCommand;
import unnamed.Md5FileCommand;
import unnamed.UploadFileCommand;

/**
 * The FILE command group.
 */
public class FileCommand extends CommandGroup
{
    {
        accessChecker = new AccessLevel(5);
        commandPrefix = "FILE";
        addSubcommand("upload", new UploadFileCommand());
        addSubcommand("download", new DownloadFileCommand());
        addSubcommand("md5", new Md5FileCommand());
        addSubcommand("dir", new ListDirectoryCommand());
        // Both "dir" and "ls" map to the directory listing handler type, each with its own
        // instance, so either word gives the same listing.
        addSubcommand("ls", new ListDirectoryCommand());
        addSubcommand("delete", new DeleteFileCommand());
        addSubcommand("mkdir", new MakeDirectoryCommand());
    }
}
