package bop.optimization.ea.algorithms.barebones.problems;

/**
 * Constrained test problem five: cubic objective with two inequality
 * constraints and three equality constraints relaxed by a tolerance.
 */
public class ConstrainedProblemFive
	extends OptimizationProblem {

	private double g_x[] = new double[5]; 
	private double h_x[] = new double[3];

	/**
	 * One objective, allocated here so that evaluate also works without setProblemDefinition.
	 */
	public ConstrainedProblemFive(){
		nObjectives = 1;
		objectives = new double[nObjectives];
	}
	
	/**
	 * See superclass OptimizationProblem
	 */
	public void evaluate(
		double x[],
		int nc,
		int nd,
		int ns){
		
		double delta = 1.0E-4;
		double cubic1 = 1.0E-6*StrictMath.pow(x[0],3.0);
		double cubic2 = 6.666666666666666E-7*StrictMath.pow(x[1],3.0) ;
		objectives[0] = 3.0*x[0]+cubic1+2.0*x[1]+cubic2;
		g_x[0] = x[2] - x[3] - 0.55;
		g_x[1] = x[3] - x[2] - 0.55;
		h_x[0] = 1000.0*StrictMath.sin(-1.0*x[2]-0.25)
		+ 1000.0*StrictMath.sin(-1.0*x[3]-0.25)+894.8 - x[0];
		g_x[2] = Math.abs(h_x[0]) - delta;
		h_x[1] = 1000.0*StrictMath.sin(x[2]-0.25)
		+ 1000.0*StrictMath.sin(x[2]-x[3]-0.25)+894.8 - x[1];
		g_x[3] = Math.abs(h_x[1]) - delta;
		h_x[2] = 1000.0*StrictMath.sin(x[3]-0.25)
		+ 1000.0*StrictMath.sin(x[3]-x[2]-0.25)+1294.8;
		// Each equality h is relaxed to |h| - delta, so a residual within 1.0E-4 of zero gives a
		// non-positive entry and counts as met.
		g_x[4] = Math.abs(h_x[2]) - delta;
	}
	
	/**
	 * See superclass OptimizationProblem
	 */
	public double[] getConstraints(){		
		// Five entries: two inequalities, then the three relaxed equalities. The array is reused
		// and overwritten by the next evaluate.
		return g_x;
	}
	
	/**
	 * See superclass OptimizationProblem
	 */
	public double[] getObjectives(){
		return objectives;
	}
	
}
