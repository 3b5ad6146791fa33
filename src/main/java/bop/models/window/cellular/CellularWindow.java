/*
 * Measures the windows on a wall given as a grid of cells, where a cell value of 1 marks window.
 * The constructor stores the grid and runs the whole analysis at once: windowClusters labels each
 * group of touching window cells in a parallel grid, and three statistics passes then read those
 * labels to fill the minimum, maximum, mean and total fields for area, centre position,
 * separation, aspect ratio and bounding-box density. Getters pick among these results with the
 * MIN, MEAN, MAX and TOT selectors, and sumSqrDiff compares two analysed walls as a weighted sum
 * of normalised differences. A wall with no window cell keeps every statistic at zero.
 */
package bop.models.window.cellular;

import bop.util.math.Maths;
import bop.util.math.RankOrder;

public class CellularWindow {
	/**
	 * Metric selectors passed to the getters; any value other than MIN, MAX or TOT falls through
	 * to the mean.
	 */
	public final int MIN = -1;
	public final int MEAN = 0;
	public final int MAX = 1;
	public final int TOT = 2;
	private int[][] wall;
	/**
	 * Window label per cell: 0 means no window, k means the cell belongs to the k-th window found,
	 * with labels running from 1 to nWindow.
	 */
	private int[][] windows;
	/**
	 * Marks cells already given a label, so the flood fill never labels a cell twice or recurses
	 * back into it.
	 */
	private boolean[][] visited;
	private int wallWidth = 0, wallHeight = 0;
	private double wallArea = 0;
	private int nWindow = 0;
	private double minPercentArea = 0, maxPercentArea = 0;
	private double meanPercentArea = 0;
	private double totalPercentArea = 0;
	private double minHeightCoG = 0, maxHeightCoG = 0, meanHeightCoG = 0;
	private double minWidthCoG = 0, maxWidthCoG = 0, meanWidthCoG = 0;
	private double minAspectRatio = 0, maxAspectRatio = 0, meanAspectRatio = 0;
	private double minDensityRatio = 0, maxDensityRatio = 0;
	private double meanDensityRatio = 0;
	private double minSeparation = 0, maxSeparation = 0, meanSeparation = 0;
	private double minClosestSeparation = 0;
	private double maxClosestSeparation = 0, meanClosestSeparation = 0;
	private int minHeightBoundBox = 0, maxHeightBoundBox = 0;
	private int minWidthBoundBox = 0, maxWidthBoundBox = 0;

	public CellularWindow(int[][] wall) {
		init(wall);
	}

	/**
	 * The flat vector is read row by row, nCellsWide values per row.
	 */
	public CellularWindow(int[] bitValues, int nCellsWide) {
		init(wallVectorToMatrix(bitValues, nCellsWide));
	}

	/**
	 * The grid must have at least one row, since its width is taken from row 0; every later pass
	 * assumes all rows share that width.
	 */
	private void init(int[][] wall) {
		this.wall = wall;
		wallHeight = wall.length;
		wallWidth = wall[0].length;
		windows = new int[wallHeight][wallWidth];
		visited = new boolean[wallHeight][wallWidth];
		for (int i = 0; i < wallHeight; i++)
			for (int j = 0; j < wallWidth; j++)
				visited[i][j] = false;
		// Kept as a double so the percentage and normalisation divisions below are done in
		// floating point.
		wallArea = wallHeight * wallWidth;
		analysis();
	}

	/**
	 * The order matters: the three statistics passes index their arrays by window label, so
	 * windowClusters must first set nWindow and fill windows.
	 */
	private void analysis() {
		if (windowExist()) {
			// Partition wall into continuous windows.
			windowClusters();
			// Calculate the area and bounding box of the windows
			windowAreaBoundingBoxStats();
			// Calculate the position and relative location of the
			// windows. If there are more than one window calculate the
			// distances between/around them. It is called only if
			// there is at least one window.
			windowPositionAndSeparationStats();
			// Calculate the aspect and local density ratios. Called
			// only if at least one window exist.
			windowAspectRatioAndDensityStats();
		}
	}

	/**
	 * Returns true as soon as any cell holds exactly 1; other non-zero values do not count as
	 * window.
	 */
	private boolean windowExist() {
		boolean ret = false;
		for (int i = 0; i < wallHeight; i++)
			for (int j = 0; j < wallWidth; j++)
				if (wall[i][j] == 1) {
					ret = true;
					break;
				}
		return ret;
	}

	/**
	 * Window i has its cell count at n_cells[i - 1]; the bounding box spans all windows together,
	 * in 1-based row and column numbers.
	 */
	private void windowAreaBoundingBoxStats() {
		int[] n_cells = new int[nWindow];
		double[] percent_area = new double[nWindow];
		boolean h_set = false, w_set = false;

		// Count the number of cells each window contains
		for (int i = 0; i < wallHeight; i++)
			for (int j = 0; j < wallWidth; j++)
				if (windows[i][j] != 0) {
					// Because rows are scanned top to bottom, the first window cell found already
					// gives the smallest row, and later cells can only raise the largest row.
					n_cells[windows[i][j] - 1] += 1;
					if (!h_set) {
						minHeightBoundBox = i + 1;
						maxHeightBoundBox = i + 1;
						h_set = true;
					} else if (i + 1 < minHeightBoundBox)
						minHeightBoundBox = i + 1;
					else if (i + 1 > maxHeightBoundBox)
						maxHeightBoundBox = i + 1;
					if (!w_set) {
						minWidthBoundBox = j + 1;
						maxWidthBoundBox = j + 1;
						w_set = true;
					} else if (j + 1 < minWidthBoundBox)
						minWidthBoundBox = j + 1;
					else if (j + 1 > maxWidthBoundBox)
						maxWidthBoundBox = j + 1;
				}
		// Convert the number of cells into the percentage area
		// occupied by each window
		for (int i = 0; i < nWindow; i++) {
			// Percentage of the whole wall; for example, a 2-cell window on a 4 by 5 wall gives 2
			// * 100 / 20 = 10.
			percent_area[i] = (n_cells[i] * 100.0 / wallArea);
			// The total is the summed share of all windows, which is the same as the total window
			// cell count over the wall area.
			totalPercentArea += percent_area[i];
		}
		minPercentArea = Maths.min(percent_area);
		maxPercentArea = Maths.max(percent_area);
		meanPercentArea = Maths.mean(percent_area);
	}

	/**
	 * Centres are the mean 1-based row and column of each window's cells, and the windows are
	 * ordered by the straight-line distance of their centre from the point (0, 0).
	 */
	private void windowPositionAndSeparationStats() {
		double mean_height = 0, mean_width = 0;
		int mean_nCells = 0;
		double euc;
		double[] height = new double[nWindow]; // windows' relative heights
		double[] width = new double[nWindow]; // windows' relative widths
		int[] n_cells = new int[nWindow]; // number of cells in each
		// window
		// Sum the height and width positions and the number of cells in
		// each window. Also sum the height and widths for windows as a
		// whole
		for (int i = 0; i < wallHeight; i++)
			for (int j = 0; j < wallWidth; j++)
				if (windows[i][j] != 0) {
					n_cells[windows[i][j] - 1] += 1;
					height[windows[i][j] - 1] += i + 1;
					width[windows[i][j] - 1] += j + 1;
					// These sums run over every window cell, so the mean position below weights
					// each window by its size rather than averaging the window centres.
					mean_height += i + 1;
					mean_width += j + 1;
					mean_nCells++;
				}
		// From the summations determine the average height and width
		// for each window, calculate the Euclidean distance from the
		// wall origin, and rank statistics
		double[] euclid = new double[nWindow];
		for (int i = 0; i < nWindow; i++) {
			// n_cells is never zero here, since every label from 1 to nWindow was given to at
			// least one cell.
			height[i] = height[i] / n_cells[i];
			width[i] = width[i] / n_cells[i];
			euc = height[i] * height[i] + width[i] * width[i];
			euclid[i] = StrictMath.sqrt(euc);
		}
		// Min and max positions are the centres of the windows at the first and last places of
		// this order over the distances, so height and width always come from the same window.
		int[] rank = RankOrder.rank(euclid);
		minHeightCoG = height[rank[0]];
		maxHeightCoG = height[rank[nWindow - 1]];
		meanHeightCoG = mean_height / mean_nCells;
		minWidthCoG = width[rank[0]];
		maxWidthCoG = width[rank[nWindow - 1]];
		meanWidthCoG = mean_width / mean_nCells;
		// If there is more than one window determine the
		// separations
		if (nWindow > 1) {
			// Calculate Euclidean distances between the windows
			// and also between each window and the nearest
			// window. Determine the rank statistics for these.
			int nCombination = 1; // Number of distance combinations
			// n! / (2 * (n - 2)!) is the number of unordered pairs, n * (n - 1) / 2; for 4 windows
			// it is 24 / (2 * 2) = 6, and the ceiling absorbs any rounding of the double
			// factorials.
			if (nWindow > 2) // 2 windows -> number combination = 1
				nCombination = (int) StrictMath.ceil(Maths
						.factorial(nWindow)
						/ (2 * Maths.factorial(nWindow - 2.0)));
			double[] separation = new double[nCombination];
			// Entry i holds the distance from window i to its nearest window with a higher index,
			// so the last window needs no entry; with 3 windows, entry 0 is the smaller of d(0,1)
			// and d(0,2), and entry 1 is d(1,2).
			double[] min_closest_sep = new double[nWindow - 1];
			// k walks the pairs (0,1), (0,2), ..., (n-2,n-1) in order and ends at nCombination -
			// 1.
			int k = -1;
			for (int i = 0; i < nWindow; i++) {
				boolean set = false;
				for (int j = i + 1; j < nWindow; j++) {
					k++;
					separation[k] = StrictMath.pow((height[i] - height[j]), 2)
							+ StrictMath.pow((width[i] - width[j]), 2);
					separation[k] = StrictMath.sqrt(separation[k]);
					if (!set) { // The first combination (of the
						// loop) so far
						min_closest_sep[i] = separation[k];
						set = true;
					} else if (separation[k] < min_closest_sep[i])
						min_closest_sep[i] = separation[k];
				}
			}
			int[] sep_rank = RankOrder.rank(separation);
			minSeparation = separation[sep_rank[0]];
			maxSeparation = separation[sep_rank[nCombination - 1]];
			meanSeparation = Maths.mean(separation);
			int[] nearest_rank = RankOrder.rank(min_closest_sep);
			minClosestSeparation = min_closest_sep[nearest_rank[0]];
			// nWindow - 2 is the last index of min_closest_sep, which has nWindow - 1 entries.
			maxClosestSeparation = min_closest_sep[nearest_rank[nWindow - 2]];
			meanClosestSeparation = Maths.mean(min_closest_sep);
		} else {
			// With a single window there is no pair to measure, so every separation statistic is
			// reported as zero.
			minSeparation = 0.0;
			maxSeparation = 0.0;
			meanSeparation = 0.0;
			minClosestSeparation = 0.0;
			maxClosestSeparation = 0.0;
			meanClosestSeparation = 0.0;
		}
	}

	/**
	 * The per-window boxes here use 0-based rows and columns, and only their spans enter the
	 * ratios; for an L of 3 cells in a 2 by 2 box the aspect ratio is 2 / 2 = 1 and the density is
	 * 3 * 100 / 4 = 75.
	 */
	private void windowAspectRatioAndDensityStats() {
		int[] min_height = new int[nWindow], min_width = new int[nWindow];
		int[] max_height = new int[nWindow], max_width = new int[nWindow];
		int[] n_cells = new int[nWindow];
		boolean[] set = new boolean[nWindow];
		for (int i = 0; i < nWindow; i++)
			set[i] = false;
		// The aspect ratio is defined as the height to
		// width ratio of the minimal bounding box around the
		// window, and the local density is defined as the percentage
		// area of the bounding box taken up by the window. Thus
		// determining the former involves just determining the
		// maximum and minimum heights and widths occupied by
		// each window.
		for (int i = 0; i < wallHeight; i++)
			for (int j = 0; j < wallWidth; j++) {
				// Non-window cells give -1 here, but the index is used only inside the check
				// below.
				int win = windows[i][j] - 1;
				if (windows[i][j] != 0) {
					n_cells[win] += 1;
					if (!set[win]) {
						min_height[win] = i;
						max_height[win] = i;
						min_width[win] = j;
						max_width[win] = j;
						set[win] = true;
					} else {
						if (min_height[win] > i)
							min_height[win] = i;
						if (max_height[win] < i)
							max_height[win] = i;
						if (min_width[win] > j)
							min_width[win] = j;
						if (max_width[win] < j)
							max_width[win] = j;
					}
				}
			}
		double[] aspect_ratio = new double[nWindow];
		double[] density_ratio = new double[nWindow];
		for (int i = 0; i < nWindow; i++) {
			aspect_ratio[i] = (double) (max_height[i] - min_height[i] + 1)
					/ (max_width[i] - min_width[i] + 1);
			// Cell count as a percentage of the window's own bounding box, so a solid rectangle
			// scores 100.
			density_ratio[i] = (n_cells[i] * 100.0) / ((double) (max_height[i] - min_height[i] + 1) * (max_width[i] - min_width[i] + 1));
		}
		minAspectRatio = Maths.min(aspect_ratio);
		maxAspectRatio = Maths.max(aspect_ratio);
		meanAspectRatio = Maths.mean(aspect_ratio);
		minDensityRatio = Maths.min(density_ratio);
		maxDensityRatio = Maths.max(density_ratio);
		meanDensityRatio = Maths.mean(density_ratio);
	}

	/**
	 * Scans the cells row by row, so labels are given in the order in which each window's
	 * top-left-most cell is reached.
	 */
	private void windowClusters() {
		nWindow = 0;
		boolean adjacentFound = false;
		boolean newCluster = true;

		for (int i = 0; i < wallHeight; i++)
			for (int j = 0; j < wallWidth; j++)
				if (wall[i][j] == 1 && !visited[i][j]) {
					// Any cell still unvisited at this point has label 0, so each cell reached
					// here opens a new window.
					if (windows[i][j] == 0) {
						// This cell is in a new window
						nWindow++;
						windows[i][j] = nWindow;
						visited[i][j] = true;
					}
					// Look at adjacent cells
					localSearch(i, j);
				}
	}

	/**
	 * Recursive flood fill over the eight neighbours, so cells touching only at a corner join the
	 * same window; each neighbour that holds 1 and is unvisited gets the current label nWindow, is
	 * marked visited, and is explored in turn.
	 */
	private void localSearch(int i, int j) {
		// Index of currently assigned window
		int min = windows[i][j];

		// Neighbours below exist only when the cell is not in the last row; the column checks
		// guard the diagonals at the side edges.
		if (i < wallHeight - 1) {
			// bottom
			if (wall[i + 1][j] == 1 && !visited[i + 1][j]) {
				windows[i + 1][j] = nWindow;
				visited[i + 1][j] = true;
				localSearch(i + 1, j);
			}
			// bottom right
			if (j < wallWidth - 1 && wall[i + 1][j + 1] == 1
					&& !visited[i + 1][j + 1]) {
				windows[i + 1][j + 1] = nWindow;
				visited[i + 1][j + 1] = true;
				localSearch(i + 1, j + 1);
			}
			// bottom left
			if (j > 0 && wall[i + 1][j - 1] == 1 && !visited[i + 1][j - 1]) {
				windows[i + 1][j - 1] = nWindow;
				visited[i + 1][j - 1] = true;
				localSearch(i + 1, j - 1);
			}
		}
		if (i > 0) {
			// top
			if (wall[i - 1][j] == 1 && !visited[i - 1][j]) {
				windows[i - 1][j] = nWindow;
				visited[i - 1][j] = true;
				localSearch(i - 1, j);
			}
			// top right
			if (j < wallWidth - 1 && wall[i - 1][j + 1] == 1
					&& !visited[i - 1][j + 1]) {
				windows[i - 1][j + 1] = nWindow;
				visited[i - 1][j + 1] = true;
				localSearch(i - 1, j + 1);
			}
			// top left
			if (j > 0 && wall[i - 1][j - 1] == 1 && !visited[i - 1][j - 1]) {
				windows[i - 1][j - 1] = nWindow;
				visited[i - 1][j - 1] = true;
				localSearch(i - 1, j - 1);
			}
		}
		// right
		if (j < wallWidth - 1 && wall[i][j + 1] == 1 && !visited[i][j + 1]) {
			windows[i][j + 1] = nWindow;
			visited[i][j + 1] = true;
			localSearch(i, j + 1);
		}
		// left
		if (j > 0 && wall[i][j - 1] == 1 && !visited[i][j - 1]) {
			windows[i][j - 1] = nWindow;
			visited[i][j - 1] = true;
			localSearch(i, j - 1);
		}
	}

	public void printWall() {
		System.out.println();
		for (int i = 0; i < wallHeight; i++) {
			for (int j = 0; j < wallWidth; j++)
				System.out.print(wall[i][j] + " ");
			System.out.println();
		}
	}

	public void printWindows() {
		System.out.println();
		for (int i = 0; i < wallHeight; i++) {
			for (int j = 0; j < wallWidth; j++)
				System.out.print(windows[i][j] + " ");
			System.out.println();
		}
	}

	public int getNumberOfWindows() {
		return nWindow;
	}

	public int getWallHeight() {
		return wallHeight;
	}

	/**
	 * Returns the wall width in cells.
	 */
	public int getWidthWidth() {
		return wallWidth;
	}

	/**
	 * TOT is honoured only here; the other getters treat it as the mean.
	 */
	public double getWindowPercentArea(int metric) {
		if (metric == MIN)
			return minPercentArea;
		else if (metric == MAX)
			return maxPercentArea;
		else if (metric == TOT)
			return totalPercentArea;
		else
			// include MEAN
			return meanPercentArea;
	}

	public double getHeightPosition(int metric) {
		if (metric == MIN)
			return minHeightCoG;
		else if (metric == MAX)
			return maxHeightCoG;
		else
			// includes MEAN
			return meanHeightCoG;
	}

	public double getWidthPosition(int metric) {
		if (metric == MIN)
			return minWidthCoG;
		else if (metric == MAX)
			return maxWidthCoG;
		else
			// includes MEAN
			return meanWidthCoG;
	}

	public double getAspectRatio(int metric) {
		if (metric == MIN)
			return minAspectRatio;
		else if (metric == MAX)
			return maxAspectRatio;
		else
			// includes MEAN
			return meanAspectRatio;
	}

	public double getDensityRatio(int metric) {
		if (metric == MIN)
			return minDensityRatio;
		else if (metric == MAX)
			return maxDensityRatio;
		else
			// includes MEAN
			return meanDensityRatio;
	}

	public double getSeparation(int metric) {
		if (metric == MIN)
			return minSeparation;
		else if (metric == MAX)
			return maxSeparation;
		else
			// includes MEAN
			return meanSeparation;
	}

	public double getNearestSeparation(int metric) {
		if (metric == MIN)
			return minClosestSeparation;
		else if (metric == MAX)
			return maxClosestSeparation;
		else
			// includes MEAN
			return meanClosestSeparation;
	}

	/**
	 * Returns {min row, min column, max row, max column}, 1-based, of the box around all windows,
	 * or all zeros when the wall has none.
	 */
	public int[] getBoundingBox() {
		int[] ret = new int[4];
		ret[0] = minHeightBoundBox;
		ret[1] = minWidthBoundBox;
		ret[2] = maxHeightBoundBox;
		ret[3] = maxWidthBoundBox;
		return ret;
	}

	/**
	 * Adds, for each named metric, the weighted absolute difference between the two walls divided
	 * by that metric's range, and throws on the first unknown name. Weight 0 scales the window
	 * count, 1 the areas, 2 the densities and 3 the aspect ratios, so weight must have four
	 * entries once an aspect metric is named; all ranges are taken from this wall's size.
	 */
	public double sumSqrDiff(final CellularWindow win, final String[] functions, final double[] weight) throws Exception {
		double diff = 0;
		for (int i = 0; i < functions.length; i++) {
			// String.matches tests the whole name against a regular expression, in which each '.'
			// matches any single character.
			if (functions[i].matches("number")) {
				// A count difference is scaled by 30 percent of this wall's cell count.
				double norm = 0.3 * wallArea - 0;
				diff += weight[0] * (StrictMath.abs(win.getNumberOfWindows() - getNumberOfWindows())) / norm;
			} else if (functions[i].matches("area.MIN")) {
				double norm = 100.0;
				diff += weight[1] * (StrictMath.abs(win.getWindowPercentArea(MIN) - getWindowPercentArea(MIN))) / norm;
			} else if (functions[i].matches("area.MAX")) {
				// Norm 100: dimensionless area ratios
				// normalized to a value between 0 and 1
				double norm = 100.0;
				// (calc - truth) / (range)
				diff += weight[1] * (StrictMath.abs(win.getWindowPercentArea(MAX) - getWindowPercentArea(MAX))) / norm;
			} else if (functions[i].matches("area.MEAN")) {
				double norm = 100.0;
				diff += weight[1] * (StrictMath.abs(win.getWindowPercentArea(MEAN) - getWindowPercentArea(MEAN))) / norm;
			} else if (functions[i].matches("area.TOT")) {
				double norm = 100.0;
				diff += weight[1] * (StrictMath.abs(win.getWindowPercentArea(TOT) - getWindowPercentArea(TOT))) / norm;
			} else if (functions[i].matches("rectangularDensity.MIN")) {
				double norm = 100.0;
				diff += weight[2] * (StrictMath.abs(win.getDensityRatio(MIN) - getDensityRatio(MIN))) / norm;
			} else if (functions[i].matches("rectangularDensity.MAX")) {
				double norm = 100.0;
				diff += weight[2] * (StrictMath.abs(win.getDensityRatio(MAX) - getDensityRatio(MAX))) / norm;
			} else if (functions[i].matches("rectangularDensity.MEAN")) {
				double norm = 100.0;
				diff += weight[2] * (StrictMath.abs(win.getDensityRatio(MEAN) - getDensityRatio(MEAN))) / norm;
			} else if (functions[i].matches("aspectRatio.MIN")) {
				// Aspect ratios lie between 1 / width (one row, full width) and height / 1 (full
				// height, one column); for a 10 by 5 wall the range is 10 - 0.2 = 9.8.
				double norm = (wallHeight / 1.0) - (1.0 / wallWidth);
				diff += weight[3] * (StrictMath.abs(win.getAspectRatio(MIN) - getAspectRatio(MIN))) / norm;
			} else if (functions[i].matches("aspectRatio.MAX")) {
				double norm = (wallHeight / 1.0) - (1.0 / wallWidth);
				diff += weight[3] * (StrictMath.abs(win.getAspectRatio(MAX) - getAspectRatio(MAX))) / norm;
			} else if (functions[i].matches("aspectRatio.MEAN")) {
				double norm = (wallHeight / 1.0) - (1.0 / wallWidth);
				diff += weight[3] * (StrictMath.abs(win.getAspectRatio(MEAN) - getAspectRatio(MEAN))) / norm;
			} else
				throw new Exception("CellularWindow.sumSqrDiff: unknown metric; " + functions[i]);
		}
		return diff;
	}

	public void printMetrics() {
		// Global statistics (no number corresponding to MIN MAX, or MEAN).
		System.out.println("\nNumber of windows           = " + getNumberOfWindows() + "\n");
		System.out.println("Minimum percentage area     = " + getWindowPercentArea(MIN));
		System.out.println("Maximum percentage area     = " + getWindowPercentArea(MAX));
		System.out.println("Mean percentage area        = " + getWindowPercentArea(MEAN));
		System.out.println("Total percentage area       = " + getWindowPercentArea(TOT) + "\n");
		System.out.println("Minimum rectangular density = " + getDensityRatio(MIN));
		System.out.println("Maximum rectangular density = " + getDensityRatio(MAX));
		System.out.println("Mean rectangular density    = " + getDensityRatio(MEAN) + "\n");
		System.out.println("Minimum aspect ratio        = " + getAspectRatio(MIN));
		System.out.println("Maximum aspect ratio        = " + getAspectRatio(MAX));
		System.out.println("Mean aspect ratio           = " + getAspectRatio(MEAN) + "\n");
		System.out.println("Minimum window position     = [" + getHeightPosition(MIN) + "," + getWidthPosition(MIN) + "]");
		System.out.println("Maximum window position     = [" + getHeightPosition(MAX) + "," + getWidthPosition(MAX) + "]");
		System.out.println("Mean window position        = [" + getHeightPosition(MEAN) + "," + getWidthPosition(MEAN) + "]");
		int[] b_box = getBoundingBox();
		System.out.println("Bounding box                = [" + b_box[0] + "," + b_box[1] + "], [" + b_box[2] + "," + b_box[3] + "]\n");
		System.out.println("Minimum separation          = " + getSeparation(MIN));
		System.out.println("Maximum separation          = " + getSeparation(MAX));
		System.out.println("Mean separation             = " + getSeparation(MEAN));
		System.out.println("Minimum adjacent separation = " + getNearestSeparation(MIN));
		System.out.println("Maximum adjacent separation = " + getNearestSeparation(MAX));
		System.out.println("Mean adjacent separation    = " + getNearestSeparation(MEAN));
	}

	/**
	 * The row count is the vector length divided by the width with the remainder dropped, so 10
	 * values 4 wide give 2 rows and ignore the last 2; a width of 0 makes the division throw
	 * ArithmeticException.
	 */
	public static int[][] wallVectorToMatrix(int[] bitValues, int nCellsWide) {
		int height = bitValues.length / nCellsWide;
		int[][] wall = new int[height][nCellsWide];
		int k = -1;
		for (int i = 0; i < height; i++)
			for (int j = 0; j < nCellsWide; j++)
				wall[i][j] = bitValues[++k];
		return wall;
	}

}
