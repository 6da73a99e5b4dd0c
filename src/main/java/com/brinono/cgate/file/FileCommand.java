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
        // File transfer and deletion need access level 5, one higher than the CONFIG group.
        accessLevel = new AccessLevel(5);
        name = "FILE";
        addCommand("upload", new UploadFileCommand());
        addCommand("download", new DownloadFileCommand());
        addCommand("md5", new Md5FileCommand());
        addCommand("dir", new ListDirectoryCommand());
        // "dir" and "ls" are aliases, each backed by its own ListDirectoryCommand instance.
        addCommand("ls", new ListDirectoryCommand());
        addCommand("delete", new DeleteFileCommand());
        addCommand("mkdir", new MakeDirectoryCommand());
    }
}
