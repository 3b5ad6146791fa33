package bop.optimization.ea.io.simulation;

import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;

import java.io.File;

/** CleanUp 
 * 
 * Writes the best solution to the simulation input file and moves that file to the working directory. */

public class CleanUp extends Finish
{
	
	/* directory containing the simulation input file */
	private String      simulationDirectory;
	
	/* name of the simulation input file */
	private String      simulationFile;
	
	/**
	 * Destination directory for the renamed file; the path is built by plain concatenation, so it
	 * needs a trailing separator.
	 */
	private String      workingDirectory;
	
	private String      prefix;
	
	private String      projName;
	
	private InputParser input;
	
	private SimulationInputFileEditor simInput;
	
	private int nCon;
	private int nDis;
	private int nSet;

	
	/** CleanUp constructor
	 * 
	 * 
	 * @param input         <code>InputParser</code> supplying directories, file names and variable definitions
	 * @param simInput      editor used to write the simulation input file
	 * @param outputPrefix  prefix of the renamed simulation file
	 * 
	 */
	
	public CleanUp(InputParser input, SimulationInputFileEditor simInput, String outputPrefix)
	{
		this.input = input;
		simulationDirectory  = input.getSimulationInputDirectory();
		workingDirectory     = input.getWorkingDirectory();
		simulationFile       = input.getSimulationFileName();
		projName             = input.getProjectName();
		prefix               = outputPrefix;
		// Variable counts come from the bounds of chromosome 0. A null bound array means no
		// variables of that kind.
		if(input.getContinuousLB(0) != null) nCon = input.getContinuousLB(0).length; else nCon = 0;
		if(input.getDiscreteLB(0) != null) nDis = input.getDiscreteLB(0).length; else nDis = 0;
		if(input.getStringSetLB(0) != null) nSet = input.getStringSetLB(0).length; else nSet = 0;
		this.simInput = simInput;
	}
	
	/* (non-Javadoc)
	 * @see bop.optimization.ea.io.Finish#finish(double[], boolean)
	 */
	
	@Override
	public void finish(double[] xBest, boolean exit) throws Exception
	{
		// Names, string sets and dependent functions are all taken from chromosome 0.
		int iChrom = 0;
		
		/* extract variables from best chromosome*/
		double[] xr = new double[nCon];
		int[]    xd = new int[nDis];
		int[]    xs = new int[nSet];
		
		// xBest holds continuous, then discrete, then string-set genes. With nCon=2, nDis=1,
		// nSet=1, xBest[0..1] are continuous, xBest[2] is discrete and xBest[3] is a set index.
		// Any extra elements are ignored.
		int k = -1;
		
		for(int i=0;i<nCon;i++) {k = k+1; xr[i] = xBest[k];}
		// Rounds half up before the cast, so 2.5 gives 3 and -2.5 gives -2.
		for(int i=0;i<nDis;i++) {k = k+1; xd[i] = (int)StrictMath.round(xBest[k]);}
		for(int i=0;i<nSet;i++) {k = k+1; xs[i] = (int)StrictMath.round(xBest[k]);}
		
		/* write out best solution to the simulation file */
		simInput.write("BOP_",
		               input.getContinuousVariableName(iChrom), xr,
		               input.getDiscreteVariableName(iChrom), xd,
		               input.getStringSetVariableName(iChrom), xs, input.getStringSet(iChrom),
		               input.getDependentVariableName(iChrom), input.getDependentVariableFunction(iChrom));  
		
        /* rename the simulation file to contain the prefix, project name, and random seed number */
		
		File sim = new File(simulationDirectory+simulationFile);
		// With prefix "best", project "P", seed 7 and file "in.txt", the name is
		// "best_P_7_in.txt".
		File wrk = new File(workingDirectory+prefix+"_"+projName+"_"+input.getRandomSeed()+"_"+simulationFile);
		// An existing target is removed first because File.renameTo onto an existing file is
		// platform dependent.
		if(wrk.exists()) wrk.delete();
		sim.renameTo(wrk);

		/* exits jvm */
		if(exit) System.exit(0);
		
    }
	
}
