package bop.optimization.ea.io.simulation;

import bop.optimization.ea.io.OutputParser;
import bop.util.io.FileCopy;
import bop.util.io.FiledData;
import bop.util.io.OutputFile;

import java.io.IOException;
import java.io.PrintWriter;

/** SimulationInputFileEditor
 *<P>
 * An object of this class is used to create a simulation input file from a given template.  The template 
 * contains markers, each made of a prefix followed by a variable name.  The write method replaces every 
 * marker with the value of the corresponding variable and writes the result to the simulation file, 
 * a copy of which is kept in the archive directory.
 *<P>
 */

public class SimulationInputFileEditor
{
	/**
	 * Stays null if the template cannot be read, because the constructor only prints the error;
	 * write then reports it.
	 */
	private String[] template; // The template file read
	
	private String   simulationFileDirectory;
	
	private String   simulationFile;
	
	/**
	 * This counter is static and shared by every editor. Archive copies are therefore numbered 1,
	 * 2, ... across all writes in the JVM.
	 */
	private static int fileNum = 0; 
	
	public SimulationInputFileEditor(String templateFileDirectory, String templateFile, String simulationFileDirectory, String simulationFile)
	{
		this.simulationFileDirectory = simulationFileDirectory;
		this.simulationFile = simulationFile;
		
		try { FiledData input = new FiledData(templateFileDirectory, templateFile); template = input.getStringData(); }
		catch(Exception e)
		{
			System.out.println("SimulationInputFileEditor: error getting template file\n");e.printStackTrace();
		}
	}
	
	public void write(String prefix, String[] nameCon, double[] xCon,
                         String[] nameDis,  int[] xDis,
                         String[] nameSet, int[] xSet, String[][] sSet, String[] nameDep, String[] funcDep) throws Exception
	{
		// Row 0 holds the marker names and row 1 the matching values, paired by index.
		String parsedVar[][] = OutputParser.parseVariables(nameCon, xCon, nameDis, xDis, nameSet, xSet, sSet, nameDep, funcDep);
		write(prefix, parsedVar[0], parsedVar[1]);
	}
	
	/** writes simulation input file.
	 * 
	 * 
	 * @param prefix   <CODE>String</CODE> containing the marker preceding the variable name
	 * 
	 * @param markers  list of <CODE>String</CODE> in which each element corresponds to a variable to be 
	 * replaced
	 * 
	 * @param values   list of <CODE>String</CODE> in which each element corresponds to a value to be inserted 
	 * 
	 */

	public void write(String prefix, String[] markers, String[] values) throws Exception
	{	
		if (template == null) throw new IOException("SimulationInputFileEditor.write: the template file could not be read.");
		PrintWriter output = OutputFile.newOutputFile(simulationFileDirectory, simulationFile);
		int argIndex;
		int iStrt, len, j;
		String buffer;
		
		/* go through the template line by line */		
		for(int i=0; i<template.length; i++) 
		{
			argIndex = template[i].indexOf(prefix);  // look for prefix
			
			if(argIndex != -1) 
			{
				/* has found a variable in the form "prefix"-Name */

				buffer = new String();
				
				iStrt = 0;

				while(argIndex != -1)  // in principle can handle more than one variable on a line
				{ 

					/* add any preceding characters to the buffer */
					buffer = buffer+template[i].substring(iStrt, argIndex);
					
					/* check if anything equals the available marker*/
					
					for(j=0; j<markers.length;j++) 
					{
						// The first marker in list order that matches wins. With markers
						// ["T","T2"], the text "BOP_T2" becomes the value of T followed by "2", so
						// longer markers must come first.
						len = prefix.length()+markers[j].length();
						
						if(template[i].regionMatches(argIndex, prefix+markers[j], 0, len))
						{
							/* write the value to the buffer*/
							buffer = buffer+values[j];
							
							iStrt    = argIndex+len;
							// Searching resumes in the template, not the buffer, so inserted
							// values are never rescanned for the prefix.
							argIndex = template[i].indexOf(prefix, iStrt);  // look for next variable
							break;
						}
						else if (j==markers.length-1)
						{
							output.close();
							throw new IOException("SimulationInputFileEditor.write: values for variable on the line "+template[i]+" not found.");
						}
					}

				}
				
				// Copies any text after the last marker on the line.
				if(argIndex == -1 && iStrt<template[i].length())
				{
					buffer = buffer+template[i].substring(iStrt, template[i].length());
				}
				
				// Lines without the prefix are copied unchanged. Each call recreates the
				// simulation file from the template.
				output.println(buffer);
			}
			else output.println(template[i]); 
		}
		
		output.flush();
		output.close();
		
		
		
		/* copy the file to the archive */
		
		fileNum++;
		
		// The copy is made only after close, so the archive gets the complete file.
		FileCopy.CopyFile(simulationFileDirectory, simulationFile, simulationFileDirectory+"//Archive", fileNum+"_"+simulationFile);
	}


}
