package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;

import java.io.PrintWriter;

/**
 * The Traverse class implements an algorithm to do a simple traverse of the discrete design space
 * in place of the EA organism population. See EA.java for details. 
 */
public class Traverse extends RealGA implements EA {

	/**
	 * All settings are passed unchanged to RealGA.
	 */
	public Traverse(OptimizationProblem prob,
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
	}

	/**
	 * Evaluates designs stepped evenly from the lower to the upper bounds of all variables.
	 *
	 * @throws Exception from the design evaluations.
	 * @return Solution{xBest[], constraints[], objectives[], infeasibility} 
	 */
	@Override
	public double[][] run() throws Exception { 
		
		// implement nInc increments, but reset nIncs to actual if less
		int maxSteps = 0;
		int[] nStep = new int[nGene];
		for (int i = 0; i < nGene; i++) {
			// Number of lattice points from LB to UB, e.g. LB 0, UB 10, step 2.5 gives 5.
			nStep[i] = (int) StrictMath.round((xUB[i] - xLB[i])/xStep[i]) + 1;
			if ( nStep[i] > maxSteps) maxSteps = nStep[i];
		}
		// The run length is capped at the largest lattice count, so variables with fewer points
		// repeat values.
		if ( maxSteps < maxNewEval) {
			maxNewEval = maxSteps;
			System.out.println("Warning: maximum number of increments re-set to "+maxNewEval);
		}

        double xcont, nInc;
		boolean feasFound = false;
		double[] xBest = new double[nGene];
		double[] bestCons = null;
		double   bestObj = 0.0, bestInf = 0.0;

		// This array is reused on every pass, which is why the best design is kept as a clone.
		double[] x = new double[nGene];
		
		for (int i = 0; i < maxNewEval; i++) {
			
			// define x, keeping to bounds and lattice steps
			for (int j = 0; j < nGene; j++) {
				// All variables move together from their lower bounds at i = 0 to their upper
				// bounds at the last pass.
				xcont = xLB[j] + (xUB[j]-xLB[j])*((double)i/(double)(maxNewEval-1));
				// Snaps to the nearest step from LB. Example: LB 0, UB 10, step 2.5 and 5 passes
				// give i = 3, xcont 7.5, nInc 3, x 7.5.
				nInc = StrictMath.round((xcont - xLB[j])/xStep[j]);
				x[j] = xLB[j] + nInc*xStep[j];
				output.print(x[j] + ",");
			}
			
			// evaluate				
			prob.evaluate(x, this.nCon, this.nDis, this.nSet);
			double[] objectives = prob.getObjectives();
			
			double[] constraints = null;
			if ( nConstraints > 0 ) {
				// A cloned copy keeps later evaluations from touching constraint values already
				// stored.
				constraints = prob.getConstraints().clone();
				for (int k = 0; k < nConstraints; k++) 
					output.print(constraints[k] + ",");
			}
			for (int k = 0; k < nObjectives; k++) 
				output.print(objectives[k] + ",");
			output.println();

			// Save the best
			if ( i == 0 ) {
				
				// Without constraints, bestCons stays null and bestInf stays 0.
				if ( nConstraints > 0 ) {
					bestCons = constraints.clone();
					bestInf = infeas(constraints);
					if ( bestInf <= 0.0 ) feasFound = true;
				}
				bestObj = objectives[0];
				xBest = x.clone();
				
			} else {
				
				if ( nConstraints > 0 ) {
					
					double inf = infeas(constraints);

					// Feasibility comes first. Before any feasible design, the first feasible one
					// wins, otherwise the lower infeasibility wins. After that, only a feasible
					// design with a lower first objective replaces the best.
					if ( feasFound ) {
						
						if ( inf <= 0.0 && objectives[0] < bestObj ) {
							xBest = x.clone();
							bestCons = constraints.clone();
							bestInf = inf;
							bestObj = objectives[0];
						}
						
					} else {
						
						if ( inf <= 0.0 ) {
							xBest = x.clone();
							bestCons = constraints.clone();
							bestInf = inf;
							bestObj = objectives[0];
							feasFound = true;
						}
						else {
							if ( inf < bestInf ) {
								xBest = x.clone();
								bestCons = constraints.clone();
								bestInf = inf;
								bestObj = objectives[0];
							}
						}								
					}
				} else if ( objectives[0] < bestObj ) {
					// unconstrained: keep the lowest objective
					xBest = x.clone();
					bestObj = objectives[0];
				}
			}
			
			// continue output to plot software
			if ( plot ) {
				
				// constraints is null for unconstrained problems, so infeasibility is plotted only
				// when constraints exist.
				if ( nConstraints > 0 ) {
		    		double infeasibility = infeas(constraints);
		    		plotInf.plot(2, i, infeasibility);
				}
	    		plotObj.plot(2, i, objectives[0]);
	    		
	    		double[] xn = normalize(x,xLB,xUB);
	    		// Each variable is plotted as its own series, normalized to its bounds.
	    		for (int iv = 0; iv < xn.length; iv++) plotVar.plot(iv, iv, xn[iv]);
			}
			
		}

		// flush the output file
		output.flush();
		
		// return info on best solution and its evaluation
		double[] obj = { bestObj };
		double[] inf = { bestInf };

		// bestCons is null when the problem has no constraints.
		double[][] ret = {xBest, bestCons, obj, inf};
		
		return ret;
	}

}
