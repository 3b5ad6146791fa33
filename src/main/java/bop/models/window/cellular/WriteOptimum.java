package bop.models.window.cellular;

import bop.optimization.ea.io.Finish;
import bop.optimization.ea.io.InputParser;
import bop.util.io.OutputFile;

import java.io.PrintWriter;

/**
 This is a class that prints the best solution and writes it, row by row, to 
 the file 'OptimizedWindow.csv' in the working directory.
 */
public class WriteOptimum extends Finish {
	/** Number of cells across the width of the wall. */
	private int nCellsWide = 0;
	/** Path to files. */
	private String directory;

	/** Constructor.
	 */
	public WriteOptimum(InputParser inp) {
		String[] names = inp.getNonSecificDataNames();
		String[] values = inp.getNonSecificDataValues();
		for (int i = 0; i < names.length; i++) {
			// If NumberCellsWide is absent, nCellsWide stays 0 and the division in finish throws
			// ArithmeticException.
			if (names[i].matches("NumberCellsWide")) {
				Integer int_val = new Integer(values[i]);
				this.nCellsWide = int_val.intValue();
			}
		}
		directory = inp.getWorkingDirectory();
	}

	/** {@inheritDoc} */
	public void finish(double[] xBest, boolean exit) throws Exception {
		// Every entry is rounded here, not just a leading discrete part.
		int[] bits = new int[xBest.length];
		for (int i = 0; i < xBest.length; i++) {
			bits[i] = (int)(StrictMath.round(xBest[i]));
		}
		CellularWindow sol = new CellularWindow(bits, nCellsWide);
		sol.printWindows();
		sol.printMetrics();
		// Write the solution to the file.
		PrintWriter out;
		out = OutputFile.newOutputFile(directory,"OptimizedWindow.csv");
		// Integer division drops a partial last row: 205 entries at width 20 write 10 rows and
		// skip 5 values.
		int height = xBest.length / nCellsWide;
		int k = -1;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < nCellsWide; j++) {
				// Each value is followed by a comma, including the last one in a row.
				out.print((int)(StrictMath.round(xBest[++k]))+",");
			}
			out.println();
		}
		out.close();
	}
}
