package bop.optimization.ea.algorithms.barebones;

/**
 * Common interface of the Barebones optimisation algorithms. All implementations are assumed to be for minimisation
 * problems.
 */
public interface EA {
	/**
	 * Runs the optimisation.
	 * 
	 * @return x the vector of best individuals and their objective and constraint function values
	 */
	public double[][] run() throws Exception;

}
