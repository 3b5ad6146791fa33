/*
 * Runs an optimisation several times and keeps the best result. The constructor parses the input
 * file, creates the problem class named there by reflection, and passes it the parsed definition.
 * run then, for each trial, sets a new random seed in the shared InputParser and calls setGA,
 * which reads that seed while building a fresh algorithm from chromosome 0's settings. It runs the
 * algorithm, reports the result to the console and to CSV files, and compares it with the best so
 * far. setGA must therefore follow setRandomSeed in each trial, and run restores the base seed
 * after the last one.
 */
package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;
import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;
import bop.util.io.OutputFile;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Reads an input file, loads the optimization problem and runs the configured algorithm for the requested number of
 * trials, keeping the best result.
 */
public class BarebonesGA {
	/**
	 * Parsed input shared by run and setGA; run overwrites its random seed for each trial and
	 * resets it once all trials succeed.
	 */
	private InputParser input;

	/**
	 * Created once by the constructor and handed to every trial's algorithm, so the same object is
	 * evaluated in all trials.
	 */
	private OptimizationProblem prob;

	/**
	 * Replaced by setGA at the start of each trial, so only the latest trial's algorithm is held.
	 */
	private EA ga;

	/**
	 * Read once at construction; if it is zero or negative, run executes no trial and returns the
	 * placeholder arrays {0.0}, {0.0}, {0.0}.
	 */
	private int nTrials;

	/**
	 * Throws IOException if no problem class is named or no chromosome is defined. The chromosome
	 * check comes after setProblemDefinition, so the problem has already received the input when
	 * it fails.
	 */
	public BarebonesGA(String directory, String inputFile) throws Exception {
		this.input = new InputParser(directory, inputFile);
		this.nTrials = this.input.getNumberOfTrials();
		// load the optimization problem to be solved
		String problemClass = this.input.getProblemClass();
		if (problemClass == null) {
			throw new IOException("BarebonesGA: optimization problem class not defined.");
		}
		// newInstance needs an accessible no-argument constructor, and its reflective exceptions
		// propagate to the caller. The cast below fails if the class does not implement
		// OptimizationProblem.
		Object cls = Class.forName(problemClass).newInstance();
		this.prob = (OptimizationProblem) cls;
		this.prob.setProblemDefinition(this.input);
		if (this.input.getNumberOfChromosomes() == 0) { throw new IOException("BarebonesGA: no chromosome definition."); }
	}

	/**
	 * Returns {design vector, {objective}, constraint values}, a different order from the
	 * algorithm's {x, constraints, objective, infeasibility}; the best infeasibility is not
	 * returned.
	 */
	public double[][] run() throws Exception {
		// Base seed; trial i uses base + 10 * i, so a base of 5 gives seeds 5, 15, 25 for three
		// trials.
		int definedRandomSeed = this.input.getRandomSeed();
		// These placeholders survive only when no trial runs, because trial 0 always overwrites
		// them.
		double[] x = { 0.0 };
		double obj = 0.0;
		double[] cons = { 0.0 };
		double infeas = 0.0;

		// Stays null when file output is off; every later write to it is guarded by the same flag.
		PrintWriter optima = null;
		if (this.input.getFileOutputFlag()) {
			optima = OutputFile.newOutputFile(this.input.getWorkingDirectory(), this.input.getProjectName() + "_"
					+ "Optima" + ".csv");
			// print the column headers in the solution file
			optima.print("%");
			// Column names come from chromosome 0 only, matching setGA, which builds every
			// algorithm from chromosome 0.
			for (int i = 0; i < this.input.getContinuousLB(0).length; i++) {
				optima.print(this.input.getContinuousVariableName(0, i) + ", ");
			}
			for (int i = 0; i < this.input.getDiscreteLB(0).length; i++) {
				optima.print(this.input.getDiscreteVariableName(0, i) + ", ");
			}
			for (int i = 0; i < this.input.getStringSetLB(0).length; i++) {
				optima.print(this.input.getStringSetVariableName(0, i) + ", ");
			}
			for (int i = 0; i < this.input.getNumberOfConstraints(); i++) {
				optima.print(this.input.getConstraintFunctionName(i) + ", ");
			}
			for (int i = 0; i < this.input.getNumberOfObjectives(); i++) {
				optima.print(this.input.getObjectiveFunctionName(i) + ", ");
			}
			// The last two columns of each row are the trial's infeasibility and the seed used for
			// it.
			optima.println("Infeasibility, RandomSeed");
		}

		try {
			for (int iTrial = 0; iTrial < this.nTrials; iTrial++) {
				// Must precede setGA, which reads the seed from input; the per-trial file name
				// below also uses it.
				this.input.setRandomSeed(definedRandomSeed + 10 * iTrial);

				// One CSV per trial, named with the project name and seed, e.g. project_15.csv for
				// seed 15; the finally block closes it even if the run or finish throws.
				PrintWriter writer = null;
				if (this.input.getFileOutputFlag()) {
					writer = OutputFile.newOutputFile(this.input.getWorkingDirectory(), this.input.getProjectName() + "_"
							+ this.input.getRandomSeed() + ".csv");
				}

				double[][] ret;
				try {
					// create the algorithm for this trial
					setGA(this.prob, this.input, writer);

					// run the optimization
					ret = this.ga.run();
					// Traverse, Exhaust and BinaryIncrements return no constraint row for a problem
					// without constraints; an empty row stands in for it below.
					if (ret[1] == null) {
						// The console and CSV loops below read ret[1].length, and the best-so-far
						// update clones it, so this row must not be null.
						ret[1] = new double[0];
					}

					// hand the result to the user defined exit class
					Finish fin = getExitClass();
					// The exit class receives only the design vector, with false as its second
					// argument. It runs inside the try, so the trial's writer is still closed if
					// it throws.
					fin.finish(ret[0], false);
				} finally {
					if (writer != null) {
						writer.close();
					}
				}

				// Console line per trial: design values, then constraints, then objective values.
				if (this.input.getMonit()) {
					for (int i = 0; i < ret[0].length; i++) {
						System.out.print(ret[0][i] + ", ");
					}
					for (int i = 0; i < ret[1].length; i++) {
						System.out.print(ret[1][i] + ", ");
					}
					for (int i = 0; i < ret[2].length; i++) {
						System.out.print(ret[2][i] + ", ");
					}
					System.out.println();
				}

				if (this.input.getFileOutputFlag()) {
					for (int i = 0; i < ret[0].length; i++) {
						optima.print(ret[0][i] + ", ");
					}
					for (int i = 0; i < ret[1].length; i++) {
						optima.print(ret[1][i] + ", ");
					}
					if (ret[2] != null) {
						for (int i = 0; i < ret[2].length; i++) {
							optima.print(ret[2][i] + ", ");
						}
					}
					if (ret[3] != null) {
						// The seed is recomputed from the base and the trial index, which equals
						// the value set in input for this trial.
						optima.println(ret[3][0] + ", " + (definedRandomSeed + 10 * iTrial));
					}
				}

				// The first trial is always taken. A later trial replaces it if its infeasibility is
				// lower, or no greater with a strictly lower objective. For example, with a best of
				// infeasibility 0 and objective 3, a trial with 0 and 2 replaces it, while 0.5 and 1
				// does not; a best of 0.5 and 1 is replaced by 0 and 3; ties keep the earlier trial.
				if (iTrial == 0) {
					// Clones keep the stored best independent of the result arrays returned by
					// this trial's algorithm.
					x = ret[0].clone();
					cons = ret[1].clone();
					obj = ret[2][0];
					infeas = ret[3][0];
				} else if (ret[3][0] <= infeas) {
					if (ret[3][0] < infeas || ret[2][0] < obj) {
						x = ret[0].clone();
						cons = ret[1].clone();
						obj = ret[2][0];
						infeas = ret[3][0];
					}
				}
			}
			// After all trials, prints the kept design vector, its constraints and its objective.
			if (this.input.getMonit()) {
				System.out.println("Optimum:");
				for (int j = 0; j < x.length; j++) {
					System.out.print(x[j] + ", ");
				}
				System.out.println();
				for (int j = 0; j < cons.length; j++) {
					System.out.print(cons[j] + ", ");
				}
				System.out.println("\n" + obj);
			}

			// Reached only when every trial succeeds; an exception skips it and leaves input
			// holding the last trial's seed.
			this.input.setRandomSeed(definedRandomSeed);
		} finally {
			// Closes the summary CSV whether the trials finish normally or throw.
			if (optima != null) {
				optima.close();
			}
		}
		double[] ob = { obj };
		double[][] best = { x, ob, cons };
		return best;
	}

	/**
	 * Delegates to the problem; run calls it again after each trial.
	 */
	public Finish getExitClass() {
		return this.prob.getExitClass();
	}

	/**
	 * Chooses the algorithm from chromosome 0's class name. Each branch passes the same argument
	 * list, including the seed currently in input. An unrecognised name throws IOException and
	 * leaves the previous trial's algorithm in ga.
	 */
	private void setGA(OptimizationProblem prob, InputParser input, PrintWriter writer) throws Exception {
		// establish the chromosomes required for the optimization
		String chrom = input.getChromosomeClassName(0);

		// create an instance of the chromosome object
		if (chrom.matches("RealGA")) {
			// matches needs the whole string to match, and these names hold no pattern symbols, so
			// "RealGA" does not also select "RealGA_Parallel".
			this.ga = new RealGA(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(), input
					.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input.getContinuousInit(0),
					input.getContinuousVariableName(0), input.getDiscreteLB(0), input.getDiscreteUB(0), input
							.getDiscreteStep(0), input.getDiscreteInit(0), input.getDiscreteVariableName(0), input
							.getStringSetLB(0), input.getStringSetUB(0), input.getStringSetStep(0),
					input.getStringSetInit(0), input.getStringSetVariableName(0), input.getPopulationSize(), input
							.getTournamentSize(), input.getChromosomeCrossProbability(0), input
							.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
							.getChromosomeMutationProbability(0), input.getPolyRealMuatationControlParameterNM(0), input
							.getSRankingProbInfeas(), input.getRandomSeed(), input.getMaxEvaluations(), input
							.getMinPerStdDev(), input.getRestart(), writer, input.getUseMemory(), input.getMonit(),
					input.getPlot());
		} else if (chrom.matches("RealGA_Parallel")) {
			this.ga = new RealGA_Parallel(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(),
					input.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input
							.getContinuousInit(0), input.getContinuousVariableName(0), input.getDiscreteLB(0), input
							.getDiscreteUB(0), input.getDiscreteStep(0), input.getDiscreteInit(0), input
							.getDiscreteVariableName(0), input.getStringSetLB(0), input.getStringSetUB(0), input
							.getStringSetStep(0), input.getStringSetInit(0), input.getStringSetVariableName(0), input
							.getPopulationSize(), input.getTournamentSize(), input.getChromosomeCrossProbability(0),
					input.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
							.getChromosomeMutationProbability(0),
					input.getPolyRealMuatationControlParameterNM(0), input.getSRankingProbInfeas(), input
							.getRandomSeed(), input.getMaxEvaluations(), input.getMinPerStdDev(), input.getRestart(),
					writer, input.getUseMemory(), input.getMonit(), input.getPlot());
		} else if (chrom.matches("GrayGA")) {
			this.ga = new GrayGA(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(), input
					.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input
					.getContinuousInit(0), input.getContinuousVariableName(0), input.getDiscreteLB(0), input
					.getDiscreteUB(0), input.getDiscreteStep(0), input.getDiscreteInit(0), input
					.getDiscreteVariableName(0), input.getStringSetLB(0), input.getStringSetUB(0), input
					.getStringSetStep(0), input.getStringSetInit(0), input.getStringSetVariableName(0), input
					.getPopulationSize(), input.getTournamentSize(), input.getChromosomeCrossProbability(0), input
					.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
					.getChromosomeMutationProbability(0), input.getPolyRealMuatationControlParameterNM(0), input
					.getSRankingProbInfeas(), input.getRandomSeed(), input.getMaxEvaluations(), input
					.getMinPerStdDev(), input.getRestart(), writer, input.getUseMemory(), input.getMonit(), input
					.getPlot());
		} else if (chrom.matches("Sensitivity")) {
			this.ga = new Sensitivity(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(),
					input.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input
							.getContinuousInit(0), input.getContinuousVariableName(0), input.getDiscreteLB(0), input
							.getDiscreteUB(0), input.getDiscreteStep(0), input.getDiscreteInit(0), input
							.getDiscreteVariableName(0), input.getStringSetLB(0), input.getStringSetUB(0), input
							.getStringSetStep(0), input.getStringSetInit(0), input.getStringSetVariableName(0), input
							.getPopulationSize(), input.getTournamentSize(), input.getChromosomeCrossProbability(0),
					input.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
							.getChromosomeMutationProbability(0),
					input.getPolyRealMuatationControlParameterNM(0), input.getSRankingProbInfeas(), input
							.getRandomSeed(), input.getMaxEvaluations(), input.getMinPerStdDev(), input.getRestart(),
					writer, input.getUseMemory(), input.getMonit(), input.getPlot());
		} else if (chrom.matches("Traverse")) {
			this.ga = new Traverse(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(), input
					.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input
					.getContinuousInit(0), input.getContinuousVariableName(0), input.getDiscreteLB(0), input
					.getDiscreteUB(0), input.getDiscreteStep(0), input.getDiscreteInit(0), input
					.getDiscreteVariableName(0), input.getStringSetLB(0), input.getStringSetUB(0), input
					.getStringSetStep(0), input.getStringSetInit(0), input.getStringSetVariableName(0), input
					.getPopulationSize(), input.getTournamentSize(), input.getChromosomeCrossProbability(0), input
					.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
					.getChromosomeMutationProbability(0), input.getPolyRealMuatationControlParameterNM(0), input
					.getSRankingProbInfeas(), input.getRandomSeed(), input.getMaxEvaluations(), input
					.getMinPerStdDev(), input.getRestart(), writer, input.getUseMemory(), input.getMonit(), input
					.getPlot());
		} else if (chrom.matches("Exhaust")) {
			// The name "Exhaust" selects the Exhaust_Parallel class.
			this.ga = new Exhaust_Parallel(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(),
					input.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input
							.getContinuousInit(0), input.getContinuousVariableName(0), input.getDiscreteLB(0), input
							.getDiscreteUB(0), input.getDiscreteStep(0), input.getDiscreteInit(0), input
							.getDiscreteVariableName(0), input.getStringSetLB(0), input.getStringSetUB(0), input
							.getStringSetStep(0), input.getStringSetInit(0), input.getStringSetVariableName(0), input
							.getPopulationSize(), input.getTournamentSize(), input.getChromosomeCrossProbability(0),
					input.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
							.getChromosomeMutationProbability(0),
					input.getPolyRealMuatationControlParameterNM(0), input.getSRankingProbInfeas(), input
							.getRandomSeed(), input.getMaxEvaluations(), input.getMinPerStdDev(), input.getRestart(),
					writer, input.getUseMemory(), input.getMonit(), input.getPlot());
		} else if (chrom.matches("BinaryIncrements")) {
			this.ga = new BinaryIncrements(prob, input.getObjectiveFunctionNames(), input.getConstraintFunctionNames(),
					input.getContinuousLB(0), input.getContinuousUB(0), input.getContinuousStep(0), input
							.getContinuousInit(0), input.getContinuousVariableName(0), input.getDiscreteLB(0), input
							.getDiscreteUB(0), input.getDiscreteStep(0), input.getDiscreteInit(0), input
							.getDiscreteVariableName(0), input.getStringSetLB(0), input.getStringSetUB(0), input
							.getStringSetStep(0), input.getStringSetInit(0), input.getStringSetVariableName(0), input
							.getPopulationSize(), input.getTournamentSize(), input.getChromosomeCrossProbability(0),
					input.getGeneCrossProbability(0), input.getSBXControlParameterNC(0), input
							.getChromosomeMutationProbability(0),
					input.getPolyRealMuatationControlParameterNM(0), input.getSRankingProbInfeas(), input
							.getRandomSeed(), input.getMaxEvaluations(), input.getMinPerStdDev(), input.getRestart(),
					writer, input.getUseMemory(), input.getMonit(), input.getPlot());
		} else {
			// The exception propagates through run, so no further trials are attempted.
			throw new IOException("BarebonesGA.setGA: chromosome " + chrom + " not recognized.");
		}
	}

	/**
	 * Expects the working directory and the input file name as the first two arguments; any extra
	 * arguments are ignored.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.out
					.println("BareboneGA: error, no directory and/or" + "input file name, specified on the command line.");
			// Exits with status 0 even though the arguments were missing.
			System.exit(0);
		}
		try {
			BarebonesGA ga = new BarebonesGA(args[0], args[1]);
			ga.run();
			// On success the JVM exits with status 0. On an exception the stack trace is printed
			// and main returns without calling exit.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
