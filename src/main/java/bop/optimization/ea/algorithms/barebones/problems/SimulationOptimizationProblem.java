package bop.optimization.ea.algorithms.barebones.problems;

import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;
import bop.optimization.ea.io.simulation.CleanUp;
import bop.optimization.ea.io.simulation.RunExternalProcess;
import bop.optimization.ea.io.simulation.SimulationInputFileEditor;
import bop.optimization.ea.io.simulation.SimulationOutputFileInterpretor;

/**
 * This class provides a wrapper for an external 
 * simulation.  The simulation code will be run
 * as a system command and the output will be read
 * by the calling class to provide objectives and 
 * constraints so that an optimization
 * problem can be solved
 */
public class SimulationOptimizationProblem 
	extends OptimizationProblem{

	private SimulationInputFileEditor simInput;//The class used to change the simulation input file for the evaluation of a specific candidate solution.
	private SimulationOutputFileInterpretor simOutput;//The class used to interpret the simulation output file.
	/**
	 * Used only for per-thread runs. start /wait makes the call block until go.bat in the thread's
	 * input directory finishes.
	 */
	private String cmd_strt = "cmd /c start /d ";
	private String cmd_end = " /wait /min go.bat";
	private String simCmd;


	public void setProblemDefinition(InputParser problemDefinition)
		throws Exception {
		inp = problemDefinition;
		nConstraints = inp.getNumberOfConstraints();
		nObjectives = inp.getNumberOfObjectives();
		simInput = new SimulationInputFileEditor(
			inp.getWorkingDirectory(),
			inp.getSimulationTemplateFileName(),
			inp.getSimulationInputDirectory(),
			inp.getSimulationFileName());
		simOutput = new SimulationOutputFileInterpretor(
			inp.getSimulationResultsDirectory(),
			inp.getSimulationResultsFileName());
		simCmd = inp.getSimulationCommandLine();
	}


	public void setSimulationSubDirectory(String dir){

		// Uses inp, so setProblemDefinition must come first. The configured command line is
		// replaced by the go.bat command for this directory.
		simInput = new SimulationInputFileEditor(
			inp.getWorkingDirectory(),
			inp.getSimulationTemplateFileName(),
			inp.getSimulationInputDirectory()+dir,
			inp.getSimulationFileName());
		simOutput = new SimulationOutputFileInterpretor(
			inp.getSimulationResultsDirectory()+dir,
			inp.getSimulationResultsFileName());
		simCmd = cmd_strt + inp.getSimulationInputDirectory() + dir + cmd_end;

	}


	/** Splits x into continuous, discrete and string set values, runs the simulation and reads the results.*/
	public void evaluate(double x[], int nc, int nd, int ns){
		String prefix = "BOP_";
		int iChrom = 0;

		double[] xr = new double[nc];
		int[] xd = new int[nd];
		int[] xs = new int[ns];

		// x holds nc continuous values, then nd discrete values, then ns string set indices. The
		// last two are rounded, so 2.6 becomes 3.
		int k = -1;
		for (int i = 0; i < nc; i++) {
			k++;
			xr[i] = x[k];
		}
		for (int i = 0; i < nd; i++) {
			k++;
			xd[i] = (int) StrictMath.round(x[k]);
		}
		for (int i = 0; i < ns; i++) {
			k++;
			xs[i] = (int) StrictMath.round(x[k]);
		}

		// Write and run failures are only printed, and evaluation carries on to read whatever
		// output exists.
		try {
			simInput.write(
				prefix,
				inp.getContinuousVariableName(iChrom), xr,
				inp.getDiscreteVariableName(iChrom), xd,
				inp.getStringSetVariableName(iChrom),xs,inp.getStringSet(iChrom),
				inp.getDependentVariableName(iChrom),
				inp.getDependentVariableFunction(iChrom));
		}catch (Exception e) {
			System.out.println("SimulationOptimizationProblem: error writing input file\n");
			e.printStackTrace();
		}

		// Run simulation
		RunExternalProcess exe = new RunExternalProcess();
		try {
			exe.run(simCmd);
		}catch (Exception e) {
			System.out.println("SimulationOptimizationProblem: error running simulation\n");
			e.printStackTrace();
		}

		// Get constraints
		if (inp.getNumberOfConstraints() > 0) {
			String type[] = inp.getConstraintFunctionDataTypes();
			String funcs[] = inp.getConstraintFunctions();
			double bnds[] = inp.getConstraintBounds();
			try {
				// A function written as "Class, name" has its simulation value replaced by a new
				// ExternalEvaluator of that class. It needs a public no-argument constructor.
				constraints = simOutput.constraintValues(type,funcs,bnds,x).clone();
				for(int i = 0; i < funcs.length; i++){
					if(funcs[i].contains("Class")){
						String str[] = funcs[i].split(",");
						str[0] = str[0].trim();
						str[1] = str[1].trim();
						if(str[0].matches("Class")){
							Object cls = Class.forName(str[1]).newInstance();
							ExternalEvaluator eval = (ExternalEvaluator)cls;
							constraints[i] = eval.evaluateConstraintFunction(
								inp, x, nc, nd, ns, type[i], bnds[i]);
						}
					}
				}
			}catch (Exception e) {
				System.out.println("SimulationOptimizationProblem: error getting constraints\n");
				e.printStackTrace();
				// every constraint of a candidate that cannot be read counts as violated
				constraints = new double[nConstraints];
				java.util.Arrays.fill(constraints, Double.MAX_VALUE);
			}

		}

		// Get objectives
		if(inp.getObjectiveFunctionDataTypes()[0].matches("Infeasibility")){

			// Infeasibility mode: the single objective is the sum of squared positive constraint
			// values, and those entries are then set to 0. Constraints {2,-1,3} give an objective
			// of 13 and constraints {0,-1,0}.
			objectives = new double[1];
			objectives[0] = 0.0;
			for(int ic = 0; ic < constraints.length; ic++){
				if(constraints[ic] > 0){
					objectives[0] += StrictMath.pow(constraints[ic],2.0);
					constraints[ic] = 0;
				}
			}
		}else{

			try {
				objectives = simOutput.objectiveValues(
					inp.getObjectiveFunctionDataTypes(),
					inp.getObjectiveFunctions(),x);
			}catch (Exception e) {
				System.out.println("SimulationOptimizationProblem: error getting objectives\n");
				e.printStackTrace();
				// a candidate whose objectives cannot be read gets the worst ones
				objectives = new double[nObjectives];
				java.util.Arrays.fill(objectives, Double.MAX_VALUE);
			}
		}
	}


	/**
	 * Returns a finisher that cleans up files left by the simulation if specified in input.
	 */
	public Finish getExitClass() {
		// Only the first variable set is passed to the input editor.
		Finish clean = new CleanUp(inp, simInput, "Optimum_");
		return clean;
	}

}
