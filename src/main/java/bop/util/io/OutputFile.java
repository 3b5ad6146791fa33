package bop.util.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.PrintWriter;

/** OutputFile
 * 
 * Creates text files for output. */

public class OutputFile 
{
	/**
	 * Create a new text file for output.
	 * @return <code>PrintWriter</code> object for result output
	 * @throws Exception If an error occurs in creating the file.
	 */

	public static PrintWriter newOutputFile(String directory, String file) throws Exception
	{

		// The file is created inside the directory, with the platform's separator between them.
		File outputFile = new File(directory, file);
		
		// Any existing file is deleted so that createNewFile starts from an empty file; failing to
		// delete throws.
		if(outputFile.exists())
		{
			if(!outputFile.delete())
			{
				throw new Exception("Unable to delete existing output file: " + outputFile);
			}
		}
		
		if (!outputFile.createNewFile())
		{
			throw new Exception("Unable to create output file: " + outputFile);
		}
		
        // Append mode on a new empty file is the same as overwriting. The writer does not
        // autoflush, so callers must flush or close it.
        PrintWriter writer = new PrintWriter(new FileWriter(outputFile, true));
		
		return writer;
	}
	
	/**
	 * Autoflushes on println to standard output.
	 */
	public static final PrintWriter STDOUT = new PrintWriter(new FileWriter(FileDescriptor.out),true);
}
