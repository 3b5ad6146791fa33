/*
 * Scores the same four-point layout by the area of its bounding box, taking indices 0, 2, 4, 6 as
 * x and 1, 3, 5, 7 as z. It packs three constraint values into cons: an alignment term, the
 * ordering penalty on x[8..11], and a minimum-spacing shortfall; main checks a sample point.
 */
package bop.optimization.ea.algorithms.barebones.problems;

import bop.util.math.Maths;

/**
 * Test case with fixed grid spacing. 
 */
public class FixedLayoutTestProblemTwo
	extends OptimizationProblem {

	private double h_x[] = new double[2]; 
	private double g_x[] = new double[1];
	private double cons[] = new double[3];
	//12 variables: 8 location coordinates and 4 ordering values

	/**
	 * One objective, allocated here so that evaluate also works without setProblemDefinition.
	 */
	public FixedLayoutTestProblemTwo(){
		nObjectives = 1;
		objectives = new double[nObjectives];
	}
	
	public void evaluate(
		double x[],
		int nc,
		int nd,
		int ns){
		
		double xDir[] = {x[0],x[2],x[4],x[6]};
		double zDir[] = {x[1],x[3],x[5],x[7]};
		objectives[0] = (Maths.max(xDir)-Maths.min(xDir))*(Maths.max(zDir)-Maths.min(zDir));
		
		// Zero only when points one and four share a z value and points two and three share one.
		h_x[0] = StrictMath.abs(x[7]-x[1]) + StrictMath.abs(x[5]-x[3]);
		
		h_x[1] = StrictMath.max(x[8]-1.0,0) + StrictMath.max(1.0-x[9],0)
				+ StrictMath.max(x[9]-2.0,0) + StrictMath.max(2.0-x[10],0)
				+ StrictMath.min(3.0-x[11],x[11]) 
				+ StrictMath.abs(StrictMath.min(x[8]-x[9]+1.0,0))
				+ StrictMath.max(x[8]+x[11]-3.0,0) 
				+ StrictMath.abs(StrictMath.min(x[9]-x[10]+1.0,0)) 
				+ StrictMath.abs(StrictMath.max(3.0-(x[10]+x[11]),0.0));
		
		// Each term adds how far a gap falls short of 5000, so gaps of 5000 or more add nothing.
		g_x[0]= StrictMath.max(5000.0-(x[4]-x[2]),0.0)
				+ StrictMath.max(5000.0-(x[6]-x[0]),0.0)
				+StrictMath.max(5000.0-(x[3]-x[1]),0.0)
				+StrictMath.max(5000.0-(x[5]-x[7]),0.0);
		
		cons[0] = h_x[0];
		cons[1] = h_x[1];
		cons[2] = g_x[0];

	}
	
	public double[] getConstraints(){		
		return cons;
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
		FixedLayoutTestProblemTwo test = new FixedLayoutTestProblemTwo();
		test.evaluate(x, 0, 0, 0);
		double con[] = test.getConstraints();
		double obj[] = test.getObjectives();
		
		// For the sample, both coordinate ranges are 5000, so the area prints as 2.5E7 and all
		// three constraints print as 0.0.
		System.out.println(obj[0]+" "+con[0]+" "+con[1]+" "+con[2]);
		System.exit(0);
		
	}
	
}
