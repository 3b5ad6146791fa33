package bop.models.window.cellular;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;
import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;
import bop.util.io.FiledData;

/**
 This problem reads a target cellular window solution from a file, and 
 computes a weighted difference of a candidate solution compared with this 
 target.
 */
public class TargetWindowDifferenceMinimization extends OptimizationProblem {
	/** Number of cells across the width of the wall. */
	int nCellsWide = 0;
	/** Target window file. */
	String targetFile = null;
	/** Target window read from 'targetFile'. */
	CellularWindow target = null;
	/**
	 * Metric names from the first objective-function entry, split on commas with no trimming.
	 */
	String[] funcs = null;
	/**
	 * Weights by fixed index: 0 number, 1 area, 2 rectangular density, 3 aspect ratio.
	 */
	double[] weight = null;

	/**
	 Reads the target window, the metric names and their weights from the input.
	 @param problemDefinition the input file specific to this problem
	 */
	public void setProblemDefinition(InputParser problemDefinition) throws Exception {
		inp = problemDefinition;
		String[] names = inp.getNonSecificDataNames();
		String[] values = inp.getNonSecificDataValues();
		for (int i = 0; i < names.length; i++) {
			// matches() is a full regex match, but these names hold no metacharacters, so it acts
			// as exact equality.
			if (names[i].matches("TargetWindowFile")) {
				targetFile = values[i];
			} else if (names[i].matches("NumberCellsWide")) {
				Integer int_val = new Integer(values[i]);
				this.nCellsWide = int_val.intValue();
			}
		}
		// Read only after the loop so targetFile has been set. If TargetWindowFile is missing it
		// stays null.
		FiledData dat = new FiledData(inp.getWorkingDirectory(), targetFile);
		double[][] cellularWall = dat.getDoubleColumnData();
		int	wallHeight = cellularWall.length;
		// The width comes from the first row, so the file needs at least one row and every row at
		// least as long as the first.
		int	wallWidth  = cellularWall[0].length;
		int[][] wall = new int[wallHeight][wallWidth];
		for (int i = 0; i < wallHeight; i ++) {
			for (int j = 0; j < wallWidth; j ++) {
				// The cast truncates toward zero, so 0.9 becomes 0. The other readers round to the
				// nearest integer instead.
				wall[i][j] = (int)(cellularWall[i][j]);
			}
		}
		target = new CellularWindow(wall);
		funcs = inp.getObjectiveFunction(0).split(",");
		objectives = new double[1];
		nObjectives = 1;
		// Any weight not named in the input stays 0.0.
		weight = new double[4];
		for (int i = 0; i < names.length; i++) {
			if (names[i].matches("NumberWeight")) {
				Double val = new Double(values[i]);
				weight[0] = val.doubleValue();
			} else if (names[i].matches("AreaWeight")) {
				Double val = new Double(values[i]);
				weight[1] = val.doubleValue();
			} else if (names[i].matches("RectangularDensityWeight")) {
				Double val = new Double(values[i]);
				weight[2] = val.doubleValue();
			} else if (names[i].matches("AspectRatioWeight")) {
				Double val = new Double(values[i]);
				weight[3] = val.doubleValue();
			}
		}
	}

	/**
	 * Rounds the candidate into a cellular window and compares it with the target.
	 */
	public void evaluate(double[] x, int nc, int nd, int ns) {
		// Only the first nd entries are used, each rounded to the nearest integer, so 0.6 becomes
		// 1.
		int[] wallVector = new int[nd];
		for (int i = 0; i < nd; i++) {
			wallVector[i] = (int)(StrictMath.round(x[i]));
		}
		// nCellsWide is 0 when NumberCellsWide was not given.
		CellularWindow sol = new CellularWindow(wallVector, nCellsWide);
		// Compute a single objective function.
		try {
			// If this throws, the candidate gets the worst possible objective.
			objectives[0] = target.sumSqrDiff(sol, funcs, weight);
		} catch (Exception e) {
			System.out.println("TargetWindowDifferenceMinimization: error getting objectives\n");
			e.printStackTrace();
			objectives[0] = Double.MAX_VALUE;
		}
	}

	/** {@inheritDoc} */
	public Finish getExitClass() {
		// WriteOptimum reads NumberCellsWide again from the same input.
		Finish fin = new WriteOptimum(inp);
		return fin;
	}
}
