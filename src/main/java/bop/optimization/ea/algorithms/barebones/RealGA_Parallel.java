package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.Evaluate;
import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;

import java.io.PrintWriter;

/**
 * The RealGA_Parallel class includes a single population GA but with parallel
 * processing of new design evaluations/simulations. See BareBones.java for details.
 */
public class RealGA_Parallel extends RealGA {
	/** The number of individuals who will be assigned a real fitness on this iteration.
		The others get the worst fitness in the attempt to promote variance.
	*/
	int nRank;
	/** The evaluation object handling threads. */
	private Evaluate eval;
    /** number of threads to evaluate against */
    private int nThread;
		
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
	 * 		Continuous variable initial values. May be null if there is no 
	 * 		known starting values. No default is provided as a null value. The initial
	 * 		value is used as an initial guess or current solution at the start of run().
	 * @param xcNames Continuous variable names.
	 * @param xdLB Discrete variable lower bounds.
	 * @param xdUB Discrete variable upper bounds
	 * @param xdStep Discrete variable step sizes (round-off for value) 
	 * @param xdInit 
	 * 		Discrete variable initial values. May be null if there is no 
	 * 		known starting values. However, no default is provided as a null value. The initial
	 * 		value is used as an initial guess or current solution at the start of run().
	 * @param xdNames Discrete variable names.
	 * @param xsLB Set variable lower bounds (typically 0).
	 * @param xsUB Set variable upper bounds (typically { nSets - 1, [0 or 1] }). 
	 * @param xsStep Set variable step sizes (round-off for value) 
	 * @param xsInit 
	 * 		Set variable initial values. Set values are integers of the 
	 * 		index of the set. A value of zero is assumed if there is no 
	 * 		known starting value.
	 * @param xsNames Set variable names.
	 * @param popSize population size, the number of solutions.
	 * @param nTour number of solution which compete in Tournament selection.
	 * @param pChromCross 
	 * 		The probability of crossover between individuals. This determines the number
	 * 		of new individuals created on the next iteration as popSize*pChromCross.
	 * 		popSize*(1-pChromCross) will survive the next iteration.
	 * @param pGeneCross The probability of a crossover for a given variable.
	 * @param nc Continuous variable distribution index for crossover. 
	 * @param pMut Mutation probability for a given variable.
	 * @param nm Continuous variable distribution index for mutation.
	 * @param pFeas Probability of survival for a feasible individual over an infeasible individual when the compared individuals both are or are not feasible. 
	 * 			If larger then rnd.nextDouble() then the preferred individual survives, otherwise not.
	 * @param rndInit Random number initial seed.
	 * @param maxNewEval 
	 * 		The maximum number of new design evaluations allowed.
	 * @param minStdDev 
	 * 		Min continuous variable std deviation divided by range, used as a convergence criterion.
	 * @param restart 
	 * 		Set restart to false to start a new run from the supplied initial 
	 * 		point; set true to restart an existing run.
	 * @param output PrintWriter for steady state report. 
	 * @param useMemory
	 *            Set to use memory for solutions.
	 * @param monit True to monitor evolution as it progresses; false otherwise.
	 * @param plot
	 *            Plot flag passed to the superclass.
	 * 
	 * @throws Exception from the superclass initialization.
	 */
	public RealGA_Parallel(OptimizationProblem prob,
			String[] objectiveNames, String[] constraintNames, 
			double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, String[] xcNames,
			int xdLB[], int xdUB[], int xdStep[], int xdInit[], String[] xdNames,
			int xsLB[], int xsUB[], int xsStep[], int xsInit[], String[] xsNames,
			int popSize, int nTour, double pChromCross, double pGeneCross, double nc, double pMut, double nm,
			double pFeas, int rndInit, int maxNewEval, double minStdDev, boolean restart, 
			PrintWriter output, boolean useMemory, boolean monit, boolean plot) throws Exception {
		
		super(prob, objectiveNames, constraintNames, xcLB, xcUB, xcStep, xcInit, xcNames,
			xdLB, xdUB, xdStep, xdInit, xdNames, xsLB, xsUB, xsStep, xsInit, xsNames,
			popSize, nTour, pChromCross, pGeneCross, nc, pMut, nm, pFeas, rndInit, maxNewEval, minStdDev,
			restart, output, useMemory, monit, plot);
		
		// Every individual gets a real fitness until assignFitness finds the evaluation budget too
		// small for all new designs.
		nRank = this.popSize;
		eval = new Evaluate();

	    // The thread count is read once here and passed to every Evaluate.run call.
	    nThread = prob.getProblemDefinition().getNumberOfThreads();
	}
	
	/**
	 * Method to assign fitness.  Fitness values are assigned from a 
	 * simple bubble-type ranking based on objective and constraint satisfaction.
	 * 
	 * @throws Exception from the design evaluations.
	 */
	@Override
	protected void assignFitness() throws Exception {
		
		// look up previous design evaluations
		// save index of new designs to evaluate
		int[] ix = new int[popSize];
		
		// nx holds the last filled slot of ix, so starting at -1 puts the first new design in
		// ix[0].
		int nx = -1;
		
		for ( int i = 0; i < popSize; i++ ) {
			int matchPos = -1;
			// With memory off, matchPos stays -1 and every individual is sent for a new
			// evaluation.
			if ( useMemory ) matchPos = searchMemory(x[i]);
			if ( matchPos < 0 ) {
				nx++;
				ix[nx] = i;
			}
			else {
				// retrieveMemory returns objectives in row 0 and constraints in row 1, and logs the
				// visit in index.
				double[][] results = retrieveMemory(matchPos);
				for (int j = 0; j < nConstraints; j++) constraints[i][j] = results[1][j];
				for (int j = 0; j < nObjectives; j++) objective[i][j] = results[0][j];
			}
		}
		
		// Turns the last used slot into a count, e.g. new designs at population indices 0 and 3
		// leave nx at 1, then 2.
		nx++;
		
		// new design evaluations
		if ( nx > 0 ) {
			
			// When the remaining budget cannot cover every new design, only the first ones in ix
			// are evaluated and nRank shrinks by the designs left out. Example: popSize 20,
			// maxNewEval 100, nEval 95, nx 8 gives nx 5 and nRank 17. Equality also takes this
			// branch and leaves nRank at popSize.
			if ( (maxNewEval - nEval) <= nx ) {
				nRank = popSize - (nx - (maxNewEval - nEval));
				nx = maxNewEval - nEval;
			}
			
			// Row i of xnew is population individual ix[i], so the results map back through ix.
			double[][] xnew = new double[nx][nGene];

			for ( int i = 0; i < nx; i++ ) {
				for (int j = 0; j < nGene; j++) xnew[i][j] = x[ix[i]][j];
			}

			double[][][] results = newEvaluations(xnew);

			for ( int i = 0; i < nx; i++ ) {
				for ( int j = 0; j < nObjectives; j++ ) objective[ix[i]][j] = results[i][0][j];
				for ( int j = 0; j < nConstraints; j++ ) constraints[ix[i]][j] = results[i][1][j];
			}
		}
		
		// lower fitness = better
		for (int i = 0; i < popSize; i++) infeasibility[i] = infeas(constraints[i]);
		
		// The cloned array keeps fitness from sharing the array rank returns.
		fitness = rank(nRank,objective,infeasibility).clone();
	}
	
	/**
	 * Executes multithreaded evaluation of designs x for new evaluations.
	 *
	 *@param x 2D array of new designs
	 *@return 3D array with objectives/merits and constraints indexed by the design number
	 *@throws Exception is a design's continuous variables and set are OOR or duplicate
	 */
	public double[][][] newEvaluations(double[][] x) throws Exception {

		// Each design gets row 0 for objectives and row 1 for constraints. The rows are replaced
		// below, so their final length comes from the evaluator.
		double[][][] ret = new double[x.length][2][StrictMath.max(nObjectives,nConstraints)];

		// evaluator 
		eval.run(x,nCon,nDis,nSet,nThread,prob,output);

    	// Copies keep the returned rows from sharing arrays held by eval.
    	double[][] objs = eval.getObjectives().clone();
    	double[][] cons = eval.getConstraints().clone();

    	// copy to output/return array
    	for ( int i = 0; i < x.length; i++ ) {
    		ret[i][0] = objs[i].clone();
    		ret[i][1] = cons[i].clone();
    	}

    	// nEval counts every design passed in, and memory entries are added in the same order as
    	// x.
    	for ( int i = 0; i < x.length; i++ ) {
    		nEval++;

    		if ( useMemory ) addMemory(x[i],ret[i][0],ret[i][1]);
    	}

		return ret;
	}
	
    /**
     * Scans newest entries first and needs exact equality on every gene. Returns -1 when memory is
     * empty or nothing matches.
     */
    protected int searchMemory(double[] x) {
        
        int iPos = -1;
        
        for (int i = nMemoryEntries-1; i >= 0; i--) {
        	
        	int nMatch = 0;
        	for (int k = 0; k < nGene; k++) {
        		if ( memory[i][k] == x[k] ) nMatch++;
        	}
        	
        	if ( nMatch == nGene ) {
        		iPos = i;
        		break;
        	}
        }
        
        return iPos;
    }
    
    /**
     * Memory row layout: genes, then constraints, then objectives, then the evaluation count and
     * the epoch. Each lookup also counts toward totEvals and is logged in index.
     */
    protected double[][] retrieveMemory(int iPos) {
        
    	double[][] ret = new double[2][StrictMath.max(nObjectives,nConstraints)];
    	
        for (int j = 0; j < nConstraints; j++) ret[1][j] = memory[iPos][nGene + j];
        for (int j = 0; j < nObjectives; j++) ret[0][j] = memory[iPos][nGene + nConstraints + j];
        
        totEvals += 1;
        index[totEvals] = iPos;
        
        return ret;
    }
    
    /**
     * Appends one row. Memory rows need at least nGene + nConstraints + nObjectives + 2 columns.
     */
    protected void addMemory(double[] x, double[] objs, double[] cons) {
        
        nMemoryEntries++;
        for (int k = 0; k < nGene; k++) memory[nMemoryEntries-1][k] = x[k];
        for (int k = 0; k < nConstraints; k++) memory[nMemoryEntries-1][nGene + k] = cons[k];
        for (int k = 0; k < nObjectives; k++) memory[nMemoryEntries-1][nGene + nConstraints + k] = objs[k];
        // nEval has already been incremented in newEvaluations, so this stores the running count
        // including this design.
        memory[nMemoryEntries-1][nGene + nConstraints + nObjectives] = nEval;
        memory[nMemoryEntries-1][nGene + nConstraints + nObjectives + 1] = epoch;
        
        totEvals += 1;
        index[totEvals] = nMemoryEntries-1;
    }

}
