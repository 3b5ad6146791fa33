/*
 * Fits a polynomial in two inputs, x and z, to tabulated y values. setProblemDefinition loads the
 * two orders and three data columns, and evaluate scores a coefficient vector by the square root
 * of the summed squared residuals over all rows, using polyval. setProblemDefinition must run
 * before evaluate, because the data arrays are only filled there.
 */
package bop.optimization.ea.algorithms.barebones.problems;

import bop.optimization.ea.io.InputParser;
import bop.util.io.FiledData;

/**
 * Example problem of fitting the data y = f(x,z)
 */
public class Curvfit 
	extends OptimizationProblem{

	private double xdat[];
	private double ydat[];
	private double zdat[];
	int power[] = new int[2];

	/**
	 * See superclass OptimizationProblem
	 */
	public void setProblemDefinition(
		InputParser problemDefinition)
		throws Exception {

		inp = problemDefinition;
		nConstraints = inp.getNumberOfConstraints();

		power[0] = inp.getNonSecificDataIntValue(0);
		power[1] = inp.getNonSecificDataIntValue(1);

		FiledData data 
		= new FiledData(
			inp.getWorkingDirectory(),
			inp.getNonSecificDataValue(2));

		ydat = data.getDoubleColumnData(0,1,data.getNumberOfRows()-1);
		xdat = data.getDoubleColumnData(1,1,data.getNumberOfRows()-1);
		zdat = data.getDoubleColumnData(2,1,data.getNumberOfRows()-1);

		objectives = new double[1];
		nObjectives = 1;		

	}

	/**
	 *  See superclass OptimizationProblem
	 */
	public void evaluate(
		double x[],
		int nc,
		int nd,
		int ns){
		double err = 0.0;

		for(int i = 0;i<ydat.length;i++){
			err += StrictMath.pow(ydat[i]-polyval(xdat[i],zdat[i],power,x),2.0);
		}
		// Not divided by the row count, so this is the residual norm rather than an RMS error.
		objectives[0] = StrictMath.sqrt(err);
	}

	/**
	 * 
	 * @param x value 1
	 * @param z value 2
	 * @param order order of the fit
	 * @param coeffs coefficients
	 * @return value of the polynomial at (x,z)
	 */
	public static double polyval(
		double x,
		double z,
		int order[],
		double coeffs[]){
		double y = 0.0;

		for(int pow_x = 0; pow_x < order[0] + 1; pow_x++) {
			for(int pow_z = 0; pow_z < order[1] + 1; pow_z++) {
				// z varies fastest, so coeffs needs (order[0]+1)*(order[1]+1) entries; for order
				// {1,2} that is 6, and the x*z^2 term uses index 2+1*3=5.
				int i = pow_z + pow_x*(order[1] + 1);

				if ((pow_x == 0) && (pow_z == 0)){
					y += coeffs[i];
				}else if (pow_x == 0){
					y += coeffs[i]*StrictMath.pow(z,pow_z);
				}else if (pow_z == 0){
					y += coeffs[i]*StrictMath.pow(x,pow_x);
				}else{
					y += coeffs[i]*StrictMath.pow(z,pow_z)*StrictMath.pow(x,pow_x);
				}

			}					
		}
		return y;
	}

}
