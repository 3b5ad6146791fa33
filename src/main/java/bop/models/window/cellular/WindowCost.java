package bop.models.window.cellular;

import bop.optimization.ea.algorithms.barebones.problems.ExternalEvaluator;
import bop.optimization.ea.io.InputParser;

/**
 This model calculates the total cost of a given cellular window solution, 
 minus the given bound.  The additional data is a comma-delimited 
 <code>String</code>, describing:
 <p>{start index of window cells, start index of overhang cells, start index 
 of fin cells, name, number of window cells, mode}
 <br>If mode is 1, overhang cells are also costed,
 2, fin cells are also costed,
 3, both overhang and fin cells are also costed;
 otherwise only the window cells are costed.
 */
public class WindowCost extends ExternalEvaluator {
	/**
	 * {@inheritDoc}
	 */
	public double evaluateConstraintFunction(InputParser input, double[] xsol, int nr, int nd, int ns, String typeData, double bound) throws Exception {
		double ret = 0;
		double opaqueCost      = 112.0; // cost of an opaque cell
		double windowCost      = 350.0; // cost of a glazed cell
		double shadeCost       = 128.0; // cost of an overhang or fin cell
		String[] f_type        = typeData.split(",");
		f_type[0] = f_type[0].trim();//  starting index of window cells
		f_type[1] = f_type[1].trim();//  starting index of overhang cells
		f_type[2] = f_type[2].trim();//  starting index of fin cells
		f_type[3] = f_type[3].trim();//  name of window model
		f_type[4] = f_type[4].trim();//  number of window cells
		// Start indices in the data are 1-based; subtracting 1 gives array offsets.
		int iStrtWin  = Integer.parseInt(f_type[0]) - 1;
		int iStrtOH   = Integer.parseInt(f_type[1]) - 1;
		int iStrtFin  = Integer.parseInt(f_type[2]) - 1;
		String noFin  = f_type[3];
		int maxWindowCells = Integer.parseInt(f_type[4]);
		// The data must hold at least six comma-separated fields, or this index throws.
		int mode     = Integer.parseInt(f_type[5].trim());
		// count the number of window cells, and the overhang and fin cells 
		// placed on top of a window cell
		int nWindowCells = 0;
		int nOverhang    = 0;
		int nFins        = 0;
		// Scans three blocks of maxWindowCells entries each: window, overhang and fin.
		for (int i = 0; i < maxWindowCells * 3; i ++) {
			// A fin counts only in mode 2 or 3, from the fin block on, when its entry and the
			// entry iStrtFin places earlier are both 1. The i < iStrtFin test short-circuits
			// before the negative index.
			if ((mode != 2 && mode != 3) || i < iStrtFin || (int)(xsol[i]) != 1 || (int)(xsol[i - iStrtFin]) != 1) {
				// An overhang counts the same way, within [iStrtOH, iStrtFin), against the entry
				// iStrtOH places earlier.
				if ((mode != 1 && mode != 3) || i < iStrtOH || i >= iStrtFin || (int)(xsol[i]) != 1 || (int)(xsol[i - iStrtOH]) != 1) {
					if (i < iStrtOH) {
						if ((int)(xsol[i]) == 1) nWindowCells ++;
					}
				} else { // find overhang
					nOverhang ++;
				}
			} else { // find finned shades
				nFins ++;
			}
		}
		// Example: 10 cells, 4 glazed, 2 overhangs, 1 fin, bound 2000 gives 672 + 1400 + 384 -
		// 2000 = 456.
		ret = opaqueCost * (maxWindowCells - nWindowCells) + windowCost * nWindowCells + shadeCost * nOverhang + shadeCost * nFins - bound;
		return ret;
	}
}
