package bop.optimization.ea.algorithms.barebones;

import bop.util.io.FiledData;
import bop.util.math.MersenneTwisterRandom;

/**
 * Test driver for a particular sort and ranking method using FiledData.java.
 */
public class TestRank {
	
	/** best solution */
	int iBest = 0;
	/** probability of comparing by objective when a compared solution is infeasible */
	double pFeas = 0.45;
	/** Random number generator */
	protected MersenneTwisterRandom rnd = new MersenneTwisterRandom();

    /**
     * Method to assign fitness.  Fitness values are assigned from a 
     * simple bubble-type ranking based on objective and constraint satisfaction.
     * 
     * @param nSolutions The number of solutions.
     * @param objective objective values.
     * @param infeasibility infeasibility values.
     * @return fitness evaluation
     */
    protected double[] rank(int nSolutions, double[] objective, double[] infeasibility) {
    	
    	// fit[i] becomes solution i's position in the sorted order, with 0 as the best.
    	double[] fit = new double[nSolutions];
    	int[] bubble = new int[nSolutions];
    	for (int i = 0; i < nSolutions; i++) bubble[i] = i;
    	
    	for (int i = 0; i < nSolutions; i++) {
    		boolean swap = false;
    		for (int j = 0; j < nSolutions-1; j++) {
    			// Pairs that are both feasible, or that pass the random draw against pFeas, are
    			// ordered by objective; otherwise by infeasibility. The result can change from
    			// call to call with the generator state.
    			if ( (infeasibility[bubble[j]] <= 0.0 && infeasibility[bubble[j+1]] <= 0.0) 
    					|| rnd.next() < pFeas ) {
    				if ( objective[bubble[j]] > objective[bubble[j+1]] ) {
    					int temp = bubble[j];
    					bubble[j] = bubble[j+1];
    					bubble[j+1] = temp;
    					swap = true;
    				}
    			}
    			else if ( infeasibility[bubble[j]] > infeasibility[bubble[j+1]] ) {
    				int temp = bubble[j];
    				bubble[j] = bubble[j+1];
    				bubble[j+1] = temp;
    				swap = true;
    			}
    		}
    		// Stops as soon as a pass makes no swap, with at most nSolutions passes.
    		if ( !swap ) break;
    	}
    	
    	// best = lowest fitness
    	for (int i = 0; i < nSolutions; i++) fit[bubble[i]] = i;
    	
    	// iBest is found separately from the ranking. Until a feasible solution appears it tracks
    	// the least infeasible one; after that, only feasible solutions with a lower objective
    	// replace it.
    	boolean feasFound = false;
    	iBest = 0;
    	for (int i = 0; i < nSolutions; i++) {
    		if ( !feasFound ) {
    			if ( infeasibility[i] <= 0.0 ) { feasFound = true; }
    			if ( infeasibility[i] < infeasibility[iBest] ) iBest = i;
    		}
    		else {
    			if ( infeasibility[i] <= 0.0 ) {
    				if ( objective[i] < objective[iBest] ) iBest = i;
    			}
    		}
    	}
    	
    	return fit;
    }

	/**
	 * main method for jar file.
	 * 
	 * @param args
	 *            Required parameters are the directory and
	 *            input/output file names.
	 */
	public static void main(String[] args) {

		// Three arguments are required, and the program exits with status 0 when they are missing.
		if (args.length < 3) {
			System.out.println("TestRank: error, no directory"
					+ " and/or input file name, and/or output file"
					+ " specified on the command line.");
			System.exit(0);
		}

		try {
			// Only the directory and input file name are passed.
			new FiledData(args[0], args[1]);
			
			// The program exits only on success; after an exception the trace is printed and main
			// returns.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
