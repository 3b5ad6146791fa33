package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;
import bop.util.math.Maths;
import bop.util.math.MersenneTwisterRandom;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The Sensitivity class evaluates the initial design and a population of random designs
 * within the variable bounds, and reports each design with its constraints and objectives.
 * 
 * See EA.java for details. 
 */
public class Sensitivity implements EA {

	/** variable lower bounds */
	protected double[] xLB;
	/** variable upper bounds */
	protected double[] xUB;
	/** variable step sizes (round-off for value) */
	protected double[] xStep;
	/** variable initial values */
	protected double[] xInit;
	/** The number of continuous variables */
	protected int nCon;
	/** The number of discrete variables */
	protected int nDis;
	/** The number of set variables */
	protected int nSet;
	/** variable names continuous, discrete, and set names in order */
	protected String[] xName;
	
	/** index of the best solution */
	protected int iBest;
	/** variables for population */
	protected double[][] x;
	/** number of genes */
	protected int nGene;
	/** population size */
	protected int popSize;
	/** objective values for population */
	protected double[][] objective;
	/** objective names */
	protected String[] objName;
	/** infeasibility measures */
	protected double[] infeasibility;
	/** constraint values for population */
	protected double[][] constraints;
	/** number of constraints */
	int nConstraints;
	/** number of objectives */
	int nObjectives;
	/** constraint names */
	protected String[] conName;
	
	/**
	 * The problem supplies the objective and constraint counts and performs each evaluation.
	 */
	protected OptimizationProblem prob;
	
	protected MersenneTwisterRandom rnd = new MersenneTwisterRandom();
	/** Random number initial seed */
	protected int rndInit = 0;
	/** Writer for the report */
	protected PrintWriter output;	
	/** Number of design evaluations performed */
	protected int nEval = 0;
	/** Maximum number of new evaluations */
	protected int maxNewEval;

	/**
	 * Constructor.
	 * 
	 * @param prob OptimizationProblem to minimize the objective.
	 * @param objectiveNames Text header for reported objectives.
	 * @param constraintNames Text header for reported constraints.
	 * @param xcLB Continuous variable lower bounds.
	 * @param xcUB Continuous variable upper bounds
	 * @param xcStep Continuous variable step sizes (round-off for value) 
	 * @param xcInit 
	 * 		Continuous variable initial values. The initial
	 * 		value is used as the first design at the start of run().
	 * @param xcNames Continuous variable names.
	 * @param xdLB Discrete variable lower bounds.
	 * @param xdUB Discrete variable upper bounds
	 * @param xdStep Discrete variable step sizes (round-off for value) 
	 * @param xdInit 
	 * 		Discrete variable initial values. The initial
	 * 		value is used as the first design at the start of run().
	 * @param xdNames Discrete variable names.
	 * @param xsLB Set variable lower bounds (typically 0).
	 * @param xsUB Set variable upper bounds (typically { nSets - 1, [0 or 1] }). 
	 * @param xsStep Set variable step sizes (round-off for value) 
	 * @param xsInit 
	 * 		Set variable initial values. Set values are integers of the 
	 * 		index of the set.
	 * @param xsNames Set variable names.
	 * @param popSize population size, the number of solutions.
	 * @param nTour dummy, not used.
	 * @param pChromCross dummy, not used.
	 * @param pGeneCross dummy, not used.
	 * @param nc dummy, not used.
	 * @param pMut dummy, not used.
	 * @param nm dummy, not used.
	 * @param pFeas dummy, not used.
	 * @param rndInit Random number initial seed.
	 * @param maxNewEval 
	 * 		The maximum number of new design evaluations allowed.
	 * @param minStdDev dummy, not used.
	 * @param restart dummy, not used.
	 * @param output PrintWriter for steady state report. 
	 * @param useMemory dummy, not used.
	 * @param monit dummy, not used.
	 * @param plot dummy, not used.
	 * 
	 * @throws Exception for a population size not greater than 1.
	 */
	public Sensitivity(OptimizationProblem prob,
			String[] objectiveNames, String[] constraintNames, 
			double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, String[] xcNames,
			int xdLB[], int xdUB[], int xdStep[], int xdInit[], String[] xdNames,
			int xsLB[], int xsUB[], int xsStep[], int xsInit[], String[] xsNames,
			int popSize, int nTour, double pChromCross, double pGeneCross, double nc, double pMut, double nm,
			double pFeas, int rndInit, int maxNewEval, double minStdDev, boolean restart, 
			PrintWriter output, boolean useMemory, boolean monit, boolean plot) throws Exception {
		
		set(prob, objectiveNames, constraintNames, xcLB, xcUB, xcStep, xcInit, xcNames,
			xdLB, xdUB, xdStep, xdInit, xdNames, xsLB, xsUB, xsStep, xsInit, xsNames,
			popSize, rndInit, maxNewEval, output);
	}
	
	/**
	 * Initializes algorithm variables.
	 * 
	 * @param prob OptimizationProblem to minimize the objective.
	 * @param objectiveName Text header for reported objectives.
	 * @param constraintNames Text header for reported constraints.
	 * @param xcLB Continuous variable lower bounds.
	 * @param xcUB Continuous variable upper bounds
	 * @param xcStep Continuous variable step sizes (round-off for value) 
	 * @param xcInit Continuous variable initial values.
	 * @param xcName Continuous variable names.
	 * @param xdLB Discrete variable lower bounds.
	 * @param xdUB Discrete variable upper bounds
	 * @param xdStep Discrete variable step sizes (round-off for value) 
	 * @param xdInit Discrete variable initial values.
	 * @param xdName Discrete variable names.
	 * @param xsLB Set variable lower bounds (typically 0).
	 * @param xsUB Set variable upper bounds (typically { nSets - 1, [0 or 1] }). 
	 * @param xsStep Set variable step sizes (round-off for value) 
	 * @param xsInit 
	 * 		Set variable initial values. Set values are integers of the 
	 * 		index of the set.
	 * @param xsName Set variable names.
	 * @param popSize population size, the number of solutions.
	 * @param rndInit Random number initial seed.
	 * @param maxNewEval
	 * 		The maximum number of new design evaluations allowed.
	 * @param output PrintWriter for steady state report. 
	 * @throws IOException for a population size not greater than 1
	 */
	protected void set(OptimizationProblem prob,
			String[] objectiveName, String[] constraintNames, 
			double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, String[] xcName,
			int xdLB[], int xdUB[], int xdStep[], int xdInit[], String[] xdName,
			int xsLB[], int xsUB[], int xsStep[], int xsInit[], String[] xsName,
			int popSize, int rndInit, int maxNewEval, PrintWriter output) throws IOException {
		
		// At least two designs are required: the initial design plus at least one random one.
		if ( popSize <= 1 ) throw new IOException("Sensitivity.set: population size must be > 1.");
		
		this.prob = prob;
		
		// variable upper and lower limits
		if ( xcLB != null ) nCon = xcLB.length;
		else nCon = 0;
		// A null lower-bound array means no variables of that kind. When it is non-null, the
		// matching UB, step, init and name arrays are indexed to the same length.
		if ( xdLB != null ) nDis = xdLB.length;
		else nDis = 0;
		if ( xsLB != null ) nSet = xsLB.length;
		else nSet = 0;
		
		// Gene order is continuous, then discrete, then set variables.
		nGene = nCon + nDis + nSet;
		
		xLB = new double[nCon+nDis+nSet];
		xUB = new double[nCon+nDis+nSet];
		xStep = new double[nCon+nDis+nSet];
		xInit = new double[nCon+nDis+nSet];
		xName = new String[nCon+nDis+nSet];
		
		// k runs across all three loops, e.g. 2 continuous, 1 discrete and 1 set variable fill
		// indices 0-1, 2 and 3.
		int k = -1;
		for ( int i = 0; i < nCon; i++ ) {
			k++;
			xLB[k] = xcLB[i];
			xUB[k] = xcUB[i];
			xStep[k] = xcStep[i];
			xInit[k] = xcInit[i];
			xName[k] = xcName[i];
		}
		
		for ( int i = 0; i < nDis; i++ ) {
			k++;
			xLB[k] = xdLB[i];
			xUB[k] = xdUB[i];
			xStep[k] = xdStep[i];
			xInit[k] = xdInit[i];
			xName[k] = xdName[i];
		}
		
		for ( int i = 0; i < nSet; i++ ) {
			k++;
			xLB[k] = xsLB[i];
			xUB[k] = xsUB[i];
			xStep[k] = xsStep[i];
			xInit[k] = xsInit[i];
			xName[k] = xsName[i];
		}
		// population size
		this.popSize = popSize;
		
		// array of initial population
		x = new double[popSize][nGene];
		
		// objective array
		iBest = 0;
		// Array widths come from the problem, not from the name arrays, which are used only as
		// report headers.
		nObjectives = prob.getNumberOfObjectives();
		objective = new double[popSize][nObjectives];
		objName = objectiveName;
		
		// constraint array
		infeasibility = new double[popSize];
		nConstraints = prob.getNumberOfConstraints();		
		constraints = new double[popSize][nConstraints];
		conName = constraintNames;
		
		this.rndInit = rndInit;
		this.maxNewEval = maxNewEval;
		
		// output is replaced only when non-null, and run() prints to it unconditionally.
		if ( output != null ) this.output = output;
	}
	
	/**
	 * Main method for a Sensitivity run.
	 * 
	 * @throws Exception from the design evaluations.
	 * @return 	Solution{{xBest[], constraints[], objectives[], infeasibility}}
	 */
	@Override
	public double[][] run() throws Exception { 
		rnd.runRand(rndInit);
		
		// create population
		initialize(xInit);
		
		// evaluate the population
		assignFitness();
		
		// Header columns follow the row order below: variables, constraints, objectives. Every
		// field, including the last, is followed by ", ".
		for (String name : xName) output.print(name+", ");
		for (String name : conName) output.print(name+", ");
		for (String name : objName) output.print(name+", ");
		output.println();
		
		// output
		for ( int i = 0; i < popSize; i++ ) {
			for ( double value : x[i] ) output.print(value+", ");
			for ( double value : constraints[i] ) output.print(value+", ");
			for ( double value : objective[i] ) output.print(value+", ");
			output.println();
			
			// The best design is picked among the evaluated ones on the first objective alone,
			// ignoring infeasibility. Ties keep the earlier index.
			if ( i < maxNewEval && objective[i][0] < objective[iBest][0] ) iBest = i;
		}
		
		// return info on best solution and its evaluation
		double[] obj = objective[iBest];
		// Infeasibility is wrapped in a one-element array so it fits the double[][] result.
		double[] inf = { infeasibility[iBest] };

		// The returned rows are the population's own arrays, not copies.
		double[][] ret = {x[iBest], constraints[iBest], obj, inf};
				
		return ret;
	}
		
	/**
	 * initializes x values.
	 * The first individual is set to xInitial.
	 * 
	 * @param xinitial initial value of variables given by input arguments
	 */
	protected void initialize(double[] xinitial) {
		
		// the others are drawn at random within the bounds, all rounded to the steps
		for ( int i = 0; i < popSize; i++ ) {
			for (int j = 0; j < nGene; j++) {
				// Individual 0 is the supplied initial design, and it is rounded to the steps like
				// the random ones.
				if ( i == 0 ) x[i][j] = xinitial[j];
				else x[i][j] = rnd.nextDouble(xLB[j], xUB[j]);				
				x[i][j] = Maths.discreteValue(x[i][j], xStep[j]);
			}
		}

	}

	/**
	 * Evaluates the population, stopping once maxNewEval is exceeded.
	 * 
	 * @throws Exception from the problem evaluation
	 */
	protected void assignFitness() throws Exception {
		
		for ( int i = 0; i < popSize; i++ ) {
			
			// The count is raised before the check. With maxNewEval 10 and popSize 20, designs 0-9
			// are evaluated; the rest keep zero objectives, constraints and infeasibility but are
			// still reported.
			nEval++;
			if ( nEval > maxNewEval ) break;
			
			prob.evaluate(x[i], this.nCon, this.nDis, this.nSet);
		
        	// assign
			double[] allObj = prob.getObjectives();
        	// Only the first nObjectives values the problem returns are kept.
        	for (int iObj = 0; iObj < nObjectives; iObj++)
        		objective[i][iObj] = allObj[iObj];
				
        	// skip assignment if not required
			if ( nConstraints > 0 ) constraints[i] = prob.getConstraints().clone();
			
			// With no constraints, constraints[i] is a zero-length array and infeasibility is 0.
			infeasibility[i] = infeas(constraints[i]);
		}
		
	}
	
    /**
     * Method to measure Infeasibility.  Takes the sum of the squared
     * constraint violations over all failed constraints as the
     * infeasibility to minimize.
     * 
     * @param cons array of constraint values.
     * @return infeasibility
     */
	protected double infeas(double[] cons) {
		double ret = 0.0;
		
		for (int i = 0; i < cons.length; i++) {
			// Only positive values count as violations. For example, {0.5, -2, 3} gives 0.25 + 9 =
			// 9.25, and an empty array gives 0.
			if ( cons[i] > 0.0 ) ret += StrictMath.pow(cons[i],2.0);
		}
		
		return ret;
	}

}
