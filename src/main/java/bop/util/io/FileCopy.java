package bop.util.io;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** FileCopy
 * 
 * Copies files between directories. */

public class FileCopy 
{
	/**
	 * Copy a file, replacing any file of the same name; the target directory is created if needed.
	 * @param fromDir  directory of the file to copy
	 * @param fromFile name of the file to copy
	 * @param toDir    directory of the copy
	 * @param toFile   name of the copy
	 * @throws Exception If the file cannot be copied.
	 */
	public static void CopyFile(String fromDir, String fromFile, String toDir, String toFile) throws Exception
	{
		File target = new File(toDir, toFile);
		target.getParentFile().mkdirs();
		Files.copy(new File(fromDir, fromFile).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
