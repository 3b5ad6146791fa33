package bop.optimization.ea.algorithms.barebones.problems;

import java.io.PrintWriter;

/**
 * Runs an instance of the problem class to 
 * evaluate the objectives and constraints
 * and sorts that out and allows multi-threading.
 */
public class Evaluate {
	
	private double objectives[][];
	private double constraints[][];
	private static String simProbClass 
	= "bop.optimization.ea.algorithms.barebones.problems.SimulationOptimizationProblem";
	
	/**
	 * Evaluates all candidate solutions, using up to nThread
	 * problem instances in parallel, and stores the results.
	 * @param x
	 * @param nc
	 * @param nd
	 * @param ns
	 * @param nThread
	 * @param prob
	 * @param output
	 */
	public void run(
		final double x[][], 
		final int nc, 
		final int nd, 
		final int ns,
		int nThread,
		OptimizationProblem prob,
		final PrintWriter output) {

		int nSol = x.length;
		objectives = new double[nSol][prob.getNumberOfObjectives()];
		constraints = new double[nSol][prob.getNumberOfConstraints()];
		Thread t[] = new Thread[nThread];
		final OptimizationProblem threadProb[] = new OptimizationProblem[nThread];
		
		for(int i = 0; i < nThread; i++){
			try{
				// Each thread gets its own instance because evaluate writes into instance fields.
				// The class needs a public no-argument constructor.
				threadProb[i] = prob.getClass().newInstance();
				threadProb[i].setProblemDefinition(prob.getProblemDefinition());
			}catch(Exception e){
				System.out.println("Evaluate: error instantiating problem set");
				e.printStackTrace();
				// Any failure to build an instance ends the process.
				System.exit(0);
			}
		}
		
		int iSol = -1;
    	while(iSol < nSol){
    		
    		int nRuns = 0;
    		for(int iThread = 0; iThread < nThread; iThread++){
    			iSol++;
    			if(iSol < nSol){
    				nRuns++;
    				// Only the simulation class gets a per-thread sub directory, so parallel runs
    				// do not share files.
    				if (threadProb[iThread].getClass().getName().matches(simProbClass)) {
    					String dr = java.io.File.separator+"Sim_"+(iThread+1)+java.io.File.separator;
    					threadProb[iThread].setSimulationSubDirectory(dr);
    				}
    				// Each thread works on a copy of its solution.
    				final double xf[] = x[iSol].clone();
    				final int threadIndex = iThread;
    				t[iThread] = new Thread(new Runnable(){
    					public void run(){
    						threadProb[threadIndex].evaluate(xf, nc, nd, ns);
    					}
    				});
    				t[iThread].start();
    			}else{
    				break;
    			}
    		}
    		
    		
    		// nSols is the index of the last solution started in this batch. A short batch breaks
    		// after iSol has passed nSol, so one is taken off. With 5 solutions and 2 threads the
    		// last batch runs only solution 4.
    		int nSols= -1;
    		if(nRuns > nThread-1){
    			nSols = iSol;
    		}else{
    			nSols = iSol - 1;
    		}
    		
    		for(int runIndex = 0; runIndex < nRuns; runIndex++){
    			
    			//throws InterruptedException
    			try{
    				t[runIndex].join();
    			}catch(Exception e){
    				e.printStackTrace();
    				System.exit(0);
    			}
    			// This maps thread runIndex back to its solution index.
    			int jSol = nSols - nRuns + runIndex + 1;
    			// The results are cloned because the instance reuses its arrays on the next run.
    			objectives[jSol] = threadProb[runIndex].getObjectives().clone();
    			if (threadProb[runIndex].getNumberOfConstraints() > 0)
    				constraints[jSol] = threadProb[runIndex].getConstraints().clone();
    		}
    	}
		
	}
	
	/**
	 * @return array of objectives for all solutions
	 */
	public double[][] getObjectives(){
		return objectives;
	}	
	
	/**
	 * @return array of constraints for all solutions
	 */
	public double[][] getConstraints(){
		return constraints;
	}
	
}
