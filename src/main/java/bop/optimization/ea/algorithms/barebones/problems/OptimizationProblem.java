package bop.optimization.ea.algorithms.barebones.problems;

import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;

/**
 * This class provides generic access to
 * an optimization problem for it to be
 * solved additional code structure is 
 * provided by child classes
 * The general structure here is reasonably flexible.  
 */
public abstract class OptimizationProblem {

	/**
	 * Subclasses fill objectives and constraints in evaluate. The getters return these live
	 * arrays, so callers copy them before the next evaluate.
	 */
	protected int nObjectives = 0;
	protected double objectives[];
	protected int nConstraints = 0;
	protected double constraints[];
	protected InputParser inp;


	/**
	 * Specify the problem definition for the evaluation of this problem.
	 * @param problemDefinition inputs pulled from the input file by the calling class.
	 * @exception Exception error reading input file.
	 */
	public void setProblemDefinition(InputParser problemDefinition)
		throws Exception {
		// The base class reads only the constraint count. nObjectives stays 0 and objectives stays
		// unallocated unless a subclass sets them.
		inp = problemDefinition;
		nConstraints = inp.getNumberOfConstraints();
	}

	/**
	 * Sets a per-thread simulation sub directory; does nothing by default.
	 * @param dir sub directory
	 */
	public void setSimulationSubDirectory(String dir) {}


	/**
	 * This is the super important one.  
	 * This evaluates the objective function(s) for a given set of input variables.
	 * @param x candidate solution
	 * @param nc number of continuous variables
	 * @param nd number of discrete variables
	 * @param ns number of string set variables
	 */
	public abstract void evaluate(double x[], int nc, int nd, int ns);

	public double[] getObjectives(){
		return objectives;
	}

	public int getNumberOfConstraints(){
		return nConstraints;
	}

	public int getNumberOfObjectives(){
		return nObjectives;
	}

	public double[] getConstraints(){
		return constraints;
	}
	
	/**
	 * The simulation subclass overrides this to clean up its files.
	 */
	public Finish getExitClass(){
		Finish fin = new Finish();
		return fin;
	}
	
	/**
	 * @return used to recover the problem definition
	 */
	public InputParser getProblemDefinition(){
		return inp;
	}
	
}
