package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;

import java.io.PrintWriter;

/**
 * Encodes each design variable as a binary count of step increments above its lower bound and evaluates the design
 * obtained as the bits of the whole chromosome are switched on one after another, keeping the best result.
 */
public class BinaryIncrements extends RealGA implements EA {

	/**
	 * nBits[i] is the number of chromosome bits given to gene i; the sum over all genes is
	 * chromLength.
	 */
	private int[] nBits; /*
	 * this is the number of bits needed to represent the number of increments in the range of each gene
	 */

	private int chromLength = 0;

	/**
	 * Each instance has its own bit string.
	 */
	private int[] chrom; /* this is the whole bit string representing the ga chromosome */

	// x is the current evaluation value
	// xLB is the array of lower bounds of x
	// xUB is the array of upper bounds of x
	// xStep is the array of bin size in each dimension of x
	// prob is the optimization problem object to be evaluated

	/**
	 * constructor
	 */
	public BinaryIncrements(OptimizationProblem prob, String[] objectiveNames, String[] constraintNames, double[] xcLB,
			double[] xcUB, double[] xcStep, double[] xcInit, String[] xcNames, int[] xdLB, int[] xdUB, int[] xdStep,
			int[] xdInit, String[] xdNames, int[] xsLB, int[] xsUB, int[] xsStep, int[] xsInit, String[] xsNames,
			int popSize, int nTour, double pChromCross, double pGeneCross, double nc, double pMut, double nm,
			double pFeas, int rndInit, int maxNewEval, double minStdDev, boolean restart, PrintWriter output,
			boolean useMemory, boolean monit, boolean plot) throws Exception {

		super(prob, objectiveNames, constraintNames, xcLB, xcUB, xcStep, xcInit, xcNames, xdLB, xdUB, xdStep, xdInit,
				xdNames, xsLB, xsUB, xsStep, xsInit, xsNames, popSize, nTour, pChromCross, pGeneCross, nc, pMut, nm,
				pFeas, rndInit, maxNewEval, minStdDev, restart, output, useMemory, monit, plot);

		// bit string for each gene
		this.nBits = new int[this.nGene]; /*
										 * this is the number of bits needed to represent the increments of each
										 * variable range
										 */

		// number of step increments in the range of each design variable
		int nIncrement;

		// determine the length of the chromosome bitstring
		for (int i = 0; i < this.nGene; i++) {
			// Number of steps across the range, rounded to the nearest integer. For example,
			// bounds 0 and 10 with step 0.5 give 20 increments, which need 5 bits.
			nIncrement = (int) StrictMath.round((this.xUB[i] - this.xLB[i]) / this.xStep[i]);
			this.nBits[i] = bitsRequired(nIncrement);
			this.chromLength += this.nBits[i];
		}

		// A new int array starts at all zeros, which the first evaluation in run relies on.
		this.chrom = new int[this.chromLength];
	}

	/**
	 * Evaluates the design for the all-zero chromosome and then for each further bit switched on.
	 * 
	 * @return the best design vector, its constraint values, its objective value and its infeasibility
	 */
	@Override
	public double[][] run() throws Exception {
		// print the column headers in the solution file
		this.output.print("%");
		for (int i = 0; i < this.nGene; i++) {
			this.output.print(this.xName[i] + ", ");
		}
		for (int i = 0; i < this.nConstraints; i++) {
			this.output.print(this.conName[i] + ", ");
		}
		for (int i = 0; i < this.nObjectives; i++) {
			this.output.print(this.objName[i] + ", ");
		}
		this.output.println();

		boolean feasFound = false; /* flag for finding the first feasible individual */

		double[] xBest = new double[this.nGene]; /*
													 * current best (ie the minimum) design vector if unconstrained
													 * or, amongst feasible candidates, if constrained
													 */
		double[] bestCons = null; // corresponding constraint vector for the
		// best individual
		double bestObj = 0.0; // corresponding objective function value for the
		// best individual
		double bestInf = 0.0; // corresponding infeasibility - zero for
		// feasible solutions

		double[] x = new double[this.nGene]; /* current evaluation point */

		// This is only a warning; the loop below still stops after maxNewEval evaluations.
		if (this.chromLength > this.maxNewEval) {
			System.out.println("Warning: chromosome length (" + this.chromLength
					+ ") is greater than the maximum number of evaluations (" + this.maxNewEval + ")");
		}
		// when i=-1 the chromosome is all zeros; for the remaining iterations
		// the bits are switched on in turn and left on
		int nEval = 0;
		// There are chromLength + 1 evaluations: all zeros, then bits switched on cumulatively
		// from index 0. Index 0 is the most significant bit of gene 0, so a 3-bit gene 0 steps
		// through 4, 6 and then 7 increments before gene 1 changes.
		for (int i = -1; i < this.chromLength; i++) {
			nEval++;
			// The count is incremented before the test, so at most maxNewEval designs are
			// evaluated.
			if (nEval > this.maxNewEval) {
				break;
			}

			if (i >= 0) {
				// set the current bit
				this.chrom[i] = 1;
			}

			// convert the genes on the chromosome to real values of the design vector
			x = toDouble(this.chrom);
			for (int j = 0; j < this.nGene; j++) {
				this.output.print(x[j] + ",");
			}

			// evaluate the objective function and constraints
			this.prob.evaluate(x, this.nCon, this.nDis, this.nSet);

			double[] allObj = this.prob.getObjectives();
			// Only the first objective decides the best design; all objectives are still written
			// out.
			double objective = allObj[0]; /* this is always minimised */
			double[] constraints = null;
			if (this.nConstraints > 0) {
				constraints = this.prob.getConstraints().clone();
				for (int k = 0; k < this.nConstraints; k++) {
					this.output.print(constraints[k] + ",");
				}
			}
			for (int iObj = 0; iObj < allObj.length; iObj++) {
				this.output.print(allObj[iObj] + ",");
			}
			this.output.println();
			this.output.flush();

			// The all-zero design is always taken as the initial best, whether or not it is
			// feasible.
			if (i == -1) { /* initialisation with the first evaluation */
				if (this.nConstraints > 0) { /*
												 * do not compare with preferred minimum, the first solution may be
												 * infeasible
												 */
					bestCons = constraints.clone();
					bestInf = infeas(constraints);
					if (bestInf <= 0.0) {
						feasFound = true;
					}
				}
				bestObj = objective;
				xBest = x.clone();

			} else { /* compare every new individual with the best so far */
				if (this.nConstraints > 0) { /*
												 * constraint sorting for preferred minimum, any feasible solution
												 * dominates any infeasible solution
												 */
					double inf = infeas(constraints);
					if (feasFound) { /*
										 * a feasible solution has been found so compare objectives of feasible ones
										 */
						if (inf <= 0.0) { /* this solution is feasible */
							// A strict comparison keeps the earlier design when objectives tie.
							if (objective < bestObj) { /*
														 * this solution is feasible, compare objective to previous
														 * best
														 */
								xBest = x.clone();
								bestCons = constraints.clone();
								bestInf = inf;
								bestObj = objective;
							}
						}
					} else if (inf <= 0.0) { /* it is feasible, save this result */
						xBest = x.clone();
						bestCons = constraints.clone();
						bestInf = inf;
						bestObj = objective;
						feasFound = true;
					} else { /* all solutions so far are infeasible as is this one, choose the most feasible */
						if (inf < bestInf) {
							xBest = x.clone();
							bestCons = constraints.clone();
							bestInf = inf;
							bestObj = objective;
						}
					}
				} else if (objective < bestObj) { /* unconstrained: keep the lowest objective */
					xBest = x.clone();
					bestObj = objective;
				}
			}

			if (this.plot) {
				if (this.nConstraints > 0) {
					// plot infeasiblity - combined constraint values
					double infeasibility = infeas(constraints);
					// The evaluation index i is the horizontal coordinate, so plots start at -1.
					this.plotInf.plot(2, i, infeasibility); // plot
					// infeasibility
					// of
					// y
				}

				// plot the objective of the current evaluation
				this.plotObj.plot(2, i, objective); // plot
				// objective
				// f(y)

				// plot working variables
				double[] xn = normalize(x, this.xLB, this.xUB);
				for (int iv = 0; iv < xn.length; iv++) {
					this.plotVar.plot(iv, iv, xn[iv]); // decision variables for
					// y
				}
			}

		}
		this.output.flush();
		double[] obj = { bestObj };
		double[] inf = { bestInf };
		// The order is {x, constraints, objective, infeasibility}. The constraints entry is null
		// when there are no constraints, and the infeasibility is then 0.
		double[][] ret = { xBest, bestCons, obj, inf };
		return ret;
	}

	/**
	 * Calculated the number of bits required to represent an interger number range
	 * 
	 * @param nIncrement
	 *            - Integer, the number of increments
	 * @return integer the number of bits required to represent the increments in binary format
	 */
	private int bitsRequired(int nIncrement) {
		// Gives the smallest bit count, at least one, with 2^bits - 1 >= nIncrement. For example,
		// 0 needs 1 bit, 7 needs 3, 8 needs 4 and 20 needs 5.
		int bits = 0;

		// smallest number of bits (at least one) with 2**bits - 1 >= nIncrement
		do {
			bits++;
		} while (nIncrement > (int) (StrictMath.pow(2.0, bits) - 1.0));

		return bits;
	}

	/**
	 * method to convert an integer bit string to real design variable values, each being the lower bound plus the
	 * decoded number of steps, limited to the upper bound
	 * 
	 * @param chrom
	 *            the bit string chromosome holding the genes
	 * @return the real values of the design vector
	 */
	private double[] toDouble(int[] chrom) {
		// Genes occupy consecutive runs of nBits[i] positions in gene order; bit is the running
		// position across the whole chromosome.
		double[] ret = new double[this.nGene];
		int bit = -1;
		for (int i = 0; i < this.nGene; i++) {
			int[] bits = new int[this.nBits[i]];
			for (int j = 0; j < this.nBits[i]; j++) {
				bit++;
				bits[j] = chrom[bit]; /* move the bits for the current gene */
			}
			int decimal = getDecimalValue(bits);
			// For example, 5 bits can encode 31 steps: 0 + 31 * 0.5 = 15.5, which is limited to
			// the upper bound of 10.
			ret[i] = StrictMath.min(this.xLB[i] + decimal * this.xStep[i], this.xUB[i]);
			/*
			 * do not want too large numbers when bits represent numbers higher in the range of increments than the
			 * range itself
			 */
		}
		return ret;
	}

	/**
	 * Converts a bit array, most significant bit first, to its integer value.
	 */
	private int getDecimalValue(int[] bits) {
		// bytes holds the place value of the current bit, doubling from the last element towards
		// the first. For example, {1, 0, 1} gives 5.
		int bytes = 1;
		int decimal_value = 0;
		for (int i = bits.length - 1; i > -1; i--) {
			if (bits[i] == 1) {
				decimal_value = decimal_value + bytes;
			}
			bytes = bytes * 2;
		}
		return decimal_value;
	}

}
