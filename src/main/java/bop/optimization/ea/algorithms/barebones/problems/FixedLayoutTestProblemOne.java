/*
 * Scores a layout of four points, with coordinates in x[0..7], by a sum of absolute offsets from
 * target spacings. It also folds ordering rules on the four values x[8..11] into one penalty in
 * h_x[0], and main checks a sample point.
 */
package bop.optimization.ea.algorithms.barebones.problems;

/**
 * Test case with fixed grid spacing. 
 */
public class FixedLayoutTestProblemOne
	extends OptimizationProblem {

	private double h_x[] = new double[1]; 
	//12 variables: 8 location coordinates and 4 ordering values

	/**
	 * One objective, allocated here so that evaluate also works without setProblemDefinition.
	 */
	public FixedLayoutTestProblemOne(){
		// nConstraints stays 0 unless setProblemDefinition is called.
		nObjectives = 1;
		objectives = new double[nObjectives];
	}
	
	public void evaluate(
		double x[],
		int nc,
		int nd,
		int ns){
		objectives[0] = 
			StrictMath.abs(x[0]-6000.0) + StrictMath.abs(x[0]-x[2])
			+ StrictMath.abs(x[4]-x[2]-5000.0) + StrictMath.abs(x[6]-x[4])
			+ StrictMath.abs(x[1]-6000.0) + StrictMath.abs(x[3]-x[1]-5000.0)
			+ StrictMath.abs(x[5]-x[3]) + StrictMath.abs(x[7]-x[5]+5000.0);
		
		// At the sample in main, with orders 0, 1, 2, 3, every term here is zero, as is the
		// objective, so it prints 0.0 0.0.
		h_x[0] = StrictMath.max(x[8]-1.0,0) + StrictMath.max(1.0-x[9],0)
		+ StrictMath.max(x[9]-2.0,0) + StrictMath.max(2.0-x[10],0)
		+ StrictMath.min(3.0-x[11],x[11]) 
		+ StrictMath.abs(StrictMath.min(x[8]-x[9]+1.0,0))
		+ StrictMath.max(x[8]+x[11]-3.0,0) 
		+ StrictMath.abs(StrictMath.min(x[9]-x[10]+1.0,0)) 
		+ StrictMath.abs(StrictMath.max(3.0-(x[10]+x[11]),0.0));

	}
	
	/**
	 * Returns the internal array, which the next evaluate overwrites.
	 */
	public double[] getConstraints(){		
		return h_x;
	}
	
	public static void main(
		String arg[]){
		double x[] = new double[12]; 
		x[0] = 6000.0; x[1] = 6000.0;
		x[2] = 6000.0; x[3] = 11000.0;
		x[4] = 11000.0; x[5] = 11000.0;
		x[6] = 11000.0; x[7] = 6000.0;
		x[8] = 0.0; x[9] = 1.0;
		x[10] = 2.0; x[11] = 3.0;
		FixedLayoutTestProblemOne test = new FixedLayoutTestProblemOne();
		test.evaluate(x, 0, 0, 0);
		double h[] = test.getConstraints();
		double obj[] = test.getObjectives();
		
		System.out.println(obj[0]+" "+h[0]);
		System.exit(0);
		
	}
	
}
