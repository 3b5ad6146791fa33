package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.Evaluate;
import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;

import java.io.PrintWriter;

/**
 * <p>
 *    Title: Exhaust_Parallel
 * </p>
 * <p>
 *       Description: An implementation of an exhaustive search algorithm for mixed integer problems with disjoint feasible sets
 * </p>
 * 
 */

public class Exhaust_Parallel extends RealGA implements EA {
  private boolean feasFound = false;
  /**
   * Field initializers run after the RealGA constructor, so nGene is already set when these arrays
   * are sized.
   */
  private double[] xBest = new double[nGene];
  private double[] bestCons = null;
  private double bestObj = 0.0;
  double bestInf = 0.0;
  private double[] x = new double[nGene];
  int[] nStep = new int[nGene];

  /**
   * Holds every grid point, one row per design: maxSteps rows by nGene columns.
   */
  private double[][] allX;
  /**
   * Starts at -1 so the first addX writes row 0.
   */
  private int ix = -1;
  private Evaluate evaluator;
  private int nThread;
  /**
   * Kept as a field because setBest loops over exactly this many rows.
   */
  private long maxSteps =0;


  
	/**
	 * Constructor
	 * @see RealGA#RealGA(OptimizationProblem, String[], String[], double[], double[], double[], double[], String[], int[], int[], int[], int[], String[], int[], int[], int[], int[], String[], int, int, double, double, double, double,
	 *      double, double, int, int, double, boolean,
	 *      PrintWriter, boolean, boolean, boolean)
	 */
  public Exhaust_Parallel(OptimizationProblem prob, String[] objectiveNames,
                          String[] constraintNames, double[] xcLB, double[] xcUB,  double[] xcStep,  double[] xcInit,
                          String[] xcNames,int[] xdLB, int[] xdUB, int[] xdStep, int[] xdInit,String[] xdNames,
                          int[] xsLB, int[] xsUB, int[] xsStep, int[] xsInit, String[] xsNames, 
                          int popSize, int nTour, double pChromCross, double pGeneCross, double nc, double pMut, double nm, double pFeas,
                          int rndInit,int maxNewEval, double minStdDev, boolean restart, PrintWriter output,boolean useMemory, boolean monit,boolean plot) throws Exception {
    super(prob, objectiveNames, constraintNames, xcLB, xcUB, xcStep, xcInit, xcNames, xdLB, xdUB, xdStep, xdInit, xdNames, xsLB, xsUB, xsStep, xsInit, xsNames,
        popSize, nTour, pChromCross, pGeneCross, nc, pMut, nm, pFeas, rndInit, maxNewEval, minStdDev, restart, output,useMemory,monit,plot);
    this.evaluator = new Evaluate();
    // The thread count comes from the problem definition and is passed to the evaluator for each
    // batch.
    this.nThread = prob.getProblemDefinition().getNumberOfThreads();
  }

  /**
   * Runs the routine
   * @see bop.optimization.ea.algorithms.barebones.EA#run()
   */
  @Override
   public double[][] run() throws Exception {
    // Set the maximum number of perturbation (i.e number of steps) of each design variable
    for (int i = 0; i < nGene; i++) {
      nStep[i] = (int) StrictMath.round( (xUB[i] - xLB[i]) / xStep[i]) + 1;
      //Determine the total number of solutions to evaluate  
      if(i==0){
    	  maxSteps = 	nStep[i];  
      }else {
    	  maxSteps *=nStep[i];
      }
    }
    //Check if the maximum number of steps is less than what user specified (maxNewEval)
    if (maxSteps<maxNewEval) {
    	this.maxNewEval = (int) maxSteps;
		System.out.println("Warning: maximum number of increments re-set to " + maxNewEval);
	}else if (maxSteps>this.maxNewEval){
		System.out.println("Warning: insufficient number of simulation to complete search - reset the maximum number of evaluation to " + maxSteps);
		throw new Exception ("Insufficient number of simulations set to complete search");
	}
    //Initialize allX array
    allX = new double[(int) maxSteps][nGene];
    //Collect each possible solution
    this.increment(0);
    //Evaluate
    this.eval(allX);
    output.flush();
    double[] obj = {bestObj};
    double[] inf = {bestInf};
    double[][] ret = {xBest, bestCons, obj, inf};
    return ret;
  }

	/**
	 * Recursive function used to increment each design variables by its increment size. 
	 * NOTE: This routine currently exhasutively search the design space for every combination of design variable. This recusive method can be made more efficient by imposing a step size using nStep (i.e. not ncessarily step through every single design variable value)
	 * 
	 * @param iVar
	 *            - index of current design variable being incremented
	 * @throws Exception
	 */
	private void increment(int iVar) throws Exception {
		int iVar_n = iVar + 1;
		// Increment the design variable
		for (int i = 0; i < nStep[iVar]; i++) {
			x[iVar] = xLB[iVar] + i * xStep[iVar];
			// Continue to increment the next design variable
			if (iVar_n < nGene) {
				increment(iVar_n);
			} else {
				// At this point, we have to store the design variable values in array
				addX(x);
			}
		}
	}

  /**
	 * Stores design variable combination in an array for parallel evaluation later
   * @param x - vector of design variables
   */
	private void addX(double[] x) {
		ix = ix + 1;
		for (int i = 0; i < nGene; i++) {
			// Values are copied because the shared x buffer is overwritten at every step of the
			// walk.
			allX[ix][i] = x[i];
		}
	}


   /**
	 * Evaluates all solutions which consists of possible combination of design variables 
    * @param x - array of all candidate solutions.
    * @throws Exception
    */
   private void eval(double[][] x)throws Exception {
	// setBest pairs row i of the returned objectives and constraints with row i of the design
	// array.
	evaluator.run(x, nCon, nDis, nSet, nThread, prob, output);
	double[][] objs = evaluator.getObjectives().clone();
	double[][] cons = evaluator.getConstraints().clone();
	//Update best solution
	this.setBest(x, objs, cons);
   }

   
   private void setBest(double[][] x, double[][] objectives, double[][] constraints){
	   //Loop through each solution evaluated
	   for (int iSol = 0; iSol < maxSteps; iSol++) {
		   //Update XBest and best Objective function value
		   if(iSol==0){
			   if (nConstraints > 0) {
				   bestCons = constraints[iSol].clone();
				   //Compute infeasibility of the design (i.e. total degree of constraint violation)
				   bestInf = infeas(constraints[iSol]);
				   if (bestInf <= 0.0) {
					   feasFound = true;
				   }
			   }
			   //Set initial best objective and its design variable values
			   bestObj = objectives[iSol][0];
			   xBest = x[iSol].clone();
		   }else{
			   if(nConstraints>0){
				   double inf = infeas(constraints[iSol]);
				   if(feasFound){
					   // After a feasible design is known, only a feasible one with a strictly
					   // lower first objective replaces it.
					   if((inf<=0.0)&&(objectives[iSol][0]<bestObj)){
						   xBest = x[iSol].clone();
						   bestCons = constraints[iSol].clone();
						   bestInf = inf;
						   bestObj = objectives[iSol][0];
					   }
				   }else{
					   if(inf<=0.0){
						   xBest = x[iSol].clone();
						   bestCons = constraints[iSol].clone();
						   bestInf = inf;
						   bestObj = objectives[iSol][0];
						   feasFound = true;
					   }else if(inf<bestInf){
						   xBest = x[iSol].clone();
						   bestCons = constraints[iSol].clone();
						   bestInf = inf;
						   bestObj = objectives[iSol][0];
					   }
				   }
			   }else if(objectives[iSol][0]<bestObj){
				   //Unconstrained problem: keep the design with the lowest objective
				   xBest = x[iSol].clone();
				   bestObj = objectives[iSol][0];
			   }
		   }
	   }
   }
}
