package bop.optimization.ea.algorithms.barebones.problems;

import bop.optimization.ea.io.InputParser;

/**
 * Abstract class for evaluating constraint functions
 * or objective functions from outside of the simulation
 * code.
 */
public abstract class ExternalEvaluator {

	/**
	 * The method that is called to evaluate the constraint
	 * @param inp Input parser
	 * @param x Real then discreet then string set
	 * @param nc number of real
	 * @param nd number of discreet
	 * @param ns number of string set
	 * @param type type from .input
	 * @param bound bound from .input
	 * @return the constraint to add to the constraint array
	 */
	public abstract double evaluateConstraintFunction(
			InputParser inp,
			double x[],
			int nc,
			int nd,
			int ns,
			String type,
			double bound)throws Exception;

}
