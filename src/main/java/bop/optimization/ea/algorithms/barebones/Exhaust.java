package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;

import java.io.PrintWriter;

/**
 * 
 * <p>
 * Title: Exhaust
 * </p>
 * 
 * <p>
 * Description: An implementation of an exhaustive search algorithm for mixed
 * integer problems with disjoint feasible sets
 * </p>
 * 
 *
 */

public class Exhaust extends RealGA implements EA {
	/**
	 * Field initializers run after the RealGA constructor returns, so the arrays below are sized
	 * with the nGene that constructor leaves.
	 */
	private boolean feasFound = false;
	private double[] xBest = new double[nGene];
	private double[] bestCons = null;
	private double bestObj = 0.0;
	double bestInf = 0.0;
	private double[] x = new double[nGene];
	int[] nStep = new int[nGene];

	/**
	 * Starts at -1 so the first call to eval makes it 0, and that first design seeds the best
	 * record.
	 */
	private int iSol = -1;

	
	/**
	 * Constructor 
	 * @see RealGA#RealGA(OptimizationProblem, String[], String[], double[], double[], double[], double[],
	 *      String[], int[], int[], int[], int[], String[], int[], int[],
	 *      int[], int[], String[], int, int, double, double, double, double,
	 *      double, double, int, int, double, boolean,
	 *      PrintWriter, boolean, boolean, boolean)
	 */
	public Exhaust(OptimizationProblem prob, String[] objectiveNames,
			String[] constraintNames, double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, 
			String[] xcNames, int[] xdLB, int[] xdUB, int[] xdStep, int[] xdInit, 
			String[] xdNames,int[] xsLB, int[] xsUB, int[] xsStep, int[] xsInit,
			String[] xsNames, int popSize, int nTour, double pChromCross, double pGeneCross,
			double nc, double pMut, double nm, double pFeas, int rndInit,
			int maxNewEval, double minStdDev, boolean restart, PrintWriter output, boolean useMemory, boolean monit, boolean plot)
			throws Exception {
		super(prob, objectiveNames, constraintNames, xcLB, xcUB, xcStep, xcInit, xcNames,
				xdLB, xdUB, xdStep, xdInit, xdNames,xsLB, xsUB, xsStep, xsInit, xsNames, popSize, nTour,
				pChromCross, pGeneCross, nc, pMut, nm, pFeas, rndInit,
				maxNewEval, minStdDev, restart, output, useMemory, monit, plot);
	}

	/**
	 * Runs the routine
	 * 
	 * @see bop.optimization.ea.algorithms.barebones.EA#run()
	 */
	@Override
	public double[][] run() throws Exception {
		 long maxSteps = 0;
		// Set the maximum number of perturbation (i.e number of steps) of each design variable
		for (int i = 0; i < nGene; i++) {
			// The count includes both bounds, and rounding absorbs floating error in the division.
			// For example, 1.0 to 3.0 by 0.5 gives round(4.0) + 1 = 5 values.
			nStep[i] = (int) StrictMath.round((xUB[i] - xLB[i]) / xStep[i]) + 1;
			// Determine the total number of solutions to evaluate
			if (i == 0) {
				maxSteps = nStep[i];
			} else {
				// The total is the product of the per-variable counts, held in a long so that it
				// cannot wrap. For example, three variables of 5 values each give 125 designs.
				maxSteps *= nStep[i];
			}
		}
		// Check if the maximum number of steps is less than what user specified (maxNewEval)
		if (maxSteps<maxNewEval) {
			// A grid smaller than the evaluation budget lowers the budget to the grid size. The
			// message prints the new value.
			this.maxNewEval = (int) maxSteps;
			System.out.println("Warning: maximum number of increments re-set to " + maxNewEval);
		}else if (maxSteps>this.maxNewEval){
			System.out.println("Warning: insufficient number of simulation to complete search - reset the maximum number of evaluation to " + maxSteps);
			throw new Exception ("Insufficient number of simulations set to complete search");
		}
		//Evaluate each possible solution
		increment(0);
		output.flush();
		double[] obj = { bestObj };
		double[] inf = { bestInf };
		// Order is xBest, bestCons, objective, infeasibility. bestCons stays null and bestInf
		// stays 0.0 when the problem has no constraints.
		double[][] ret = { xBest, bestCons, obj, inf };
		return ret;
	}

	/**
	 * Recursive function used to increment each design variables by its
	 * increment size. NOTE: This routine currently exhasutively search the
	 * design space for every combination of design variable. This recusive
	 * method can be made more efficient by imposing a step size using nStep
	 * (i.e. not ncessarily step through every single design variable value)
	 * 
	 * @param iVar
	 *            - index of current design variable being incremented
	 * @throws Exception
	 */
	private void increment(int iVar) throws Exception {
		int iVar_n = iVar + 1;
		// Increment the design variable
		for (int i = 0; i < nStep[iVar]; i++) {
			// Each value is computed from the index rather than by repeated addition, so no error
			// accumulates. If the range is not a whole number of steps, the last value can pass
			// xUB. For example, 0 to 2 by 0.75 rounds to 3 increments, so the last value is 2.25.
			x[iVar] = xLB[iVar] + i * xStep[iVar];
			// Continue to increment the next design variable
			if (iVar_n < nGene) {
				increment(iVar_n);
			} else {
				// At this point, we have to evaluate the combination of design
				// variable values
				eval(x);
			}
		}
	}

	/**
	 * Evaluates design
	 * 
	 * @param x -
	 *            vector of design variables
	 * @throws Exception
	 */
	private void eval(double[] x) throws Exception {
		iSol = iSol + 1;
		// Print out the design variables evaluated into file
		for (int i = 0; i < nGene; i++) {
			// Each output row holds the variables, then the constraints, then the objectives, all
			// comma-terminated.
			output.print(x[i] + ",");
		}
	
		prob.evaluate(x, nCon, nDis, nSet);
		double[] objectives = prob.getObjectives();
		double[] constraints = null;
		if (nConstraints > 0) {
			constraints = prob.getConstraints().clone();
			for (int k = 0; k < nConstraints; k++) {
				output.print(constraints[k] + ",");
			}
		}
		// For each objective print out to file
		for (int k = 0; k < nObjectives; k++) {
			output.print(objectives[k] + ",");
		}
		output.println();
		output.flush();
		//Update XBest and best Objective function value
		if (iSol == 0) {
			if (nConstraints > 0) {
				bestCons = constraints.clone();
				//Compute infeasibility of the design (i.e. total degree of constraint violation)
				bestInf = infeas(constraints);
				if (bestInf <= 0.0) {
					feasFound = true;
				}
			}
			//Set initial best objective and its design variable values
			bestObj = objectives[0];
			xBest = x.clone();
		} else {
			if (nConstraints > 0) {
				double inf = infeas(constraints);
				// Once any feasible design exists, only a feasible one with a strictly lower first
				// objective replaces it. Ties keep the earlier design.
				if (feasFound) {
					if ((inf <= 0.0) && (objectives[0] < bestObj)) {
						xBest = x.clone();
						bestCons = constraints.clone();
						bestInf = inf;
						bestObj = objectives[0];
					}
				} else {
					// Before feasibility is reached, any feasible design wins. Otherwise a design
					// wins only by lower total violation, regardless of objective.
					if (inf <= 0.0) {
						xBest = x.clone();
						bestCons = constraints.clone();
						bestInf = inf;
						bestObj = objectives[0];
						feasFound = true;
					} else if (inf < bestInf) {
						xBest = x.clone();
						bestCons = constraints.clone();
						bestInf = inf;
						bestObj = objectives[0];
					}
				}
			} else if (objectives[0] < bestObj) {
				// Unconstrained problem: keep the design with the lowest objective
				xBest = x.clone();
				bestObj = objectives[0];
			}
		}
		// The plot's horizontal axis is the evaluation index iSol.
		if (plot) {
			if (nConstraints > 0) {
				double infeasibility = infeas(constraints);
				plotInf.plot(2, iSol, infeasibility);
			}
			plotObj.plot(2, iSol, objectives[0]);
			double[] xn = normalize(x, xLB, xUB);
			for (int iv = 0; iv < xn.length; iv++) {
				plotVar.plot(iv, iv, xn[iv]);
			}
		}

	}

}
