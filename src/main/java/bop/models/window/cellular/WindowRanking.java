/*
 * Reads a numeric wall grid from a file named on the command line, rounds it into an integer cell
 * matrix and builds a CellularWindow from it. It then prints the wall and its windows, followed by
 * a report of window metrics. Each metric getter is called in turn with the selector constants
 * held by the window object (minimum, maximum, mean, and for area also total). Data flows one way:
 * from the file, through that single window, to standard output.
 */
package bop.models.window.cellular;

import bop.util.io.FiledData;

/**
 This class tests and compares window type features from any cellular window,
 for ranking cellular libraries.
 */
public class WindowRanking {
	/**
	 * Expects the directory in args[0] and the file name in args[1]; with fewer than two arguments
	 * the array access throws before any file is read. Read or parse failures are not caught, so
	 * they propagate out of main.
	 */
	public static void main(String[] args) throws Exception {
		FiledData dat = new FiledData(args[0], args[1]);
		double[][] cellularWall = dat.getDoubleColumnData();
		int	wallHeight = cellularWall.length;
		// The width comes from row 0 alone, so every later row must have at least that many
		// columns or the copy loop throws; data with no rows fails at this line.
		int	wallWidth  = cellularWall[0].length;
		int[][] wall = new int[wallHeight][wallWidth];
		for (int i = 0; i < wallHeight; i ++) {
			for (int j = 0; j < wallWidth; j ++) {
				// Rounding instead of a plain cast keeps near-integer values correct: 0.9999
				// rounds to 1 where (int) would truncate it to 0, and -0.4 rounds to 0.
				wall[i][j] = (int)(StrictMath.round(cellularWall[i][j]));
			}
		}
		// The rounded matrix, wallHeight rows by wallWidth columns, is the only input to the
		// window whose metrics are reported below.
		CellularWindow win = new CellularWindow(wall);
		int[] wallCells = new int[200];
		wallCells[21] = 1;
		wallCells[22] = 1;
		wallCells[23] = 1;
		wallCells[24] = 1;
		wallCells[25] = 1;
		wallCells[26] = 1;
		wallCells[27] = 1;
		wallCells[28] = 1;
		wallCells[29] = 1;
		wallCells[30] = 1;
		wallCells[31] = 1;
		wallCells[32] = 1;
		wallCells[33] = 1;
		wallCells[34] = 1;
		wallCells[35] = 1;
		wallCells[36] = 1;
		wallCells[37] = 1;
		wallCells[38] = 1;
		wallCells[41] = 1;
		wallCells[42] = 1;
		wallCells[43] = 1;
		wallCells[44] = 1;
		wallCells[45] = 1;
		wallCells[46] = 1;
		wallCells[47] = 1;
		wallCells[48] = 1;
		wallCells[49] = 1;
		wallCells[50] = 1;
		wallCells[51] = 1;
		wallCells[52] = 1;
		wallCells[53] = 1;
		wallCells[54] = 1;
		wallCells[55] = 1;
		wallCells[56] = 1;
		wallCells[57] = 1;
		wallCells[58] = 1;
		wallCells[61] = 1;
		wallCells[62] = 1;
		wallCells[63] = 1;
		wallCells[64] = 1;
		wallCells[65] = 1;
		wallCells[66] = 1;
		wallCells[67] = 1;
		wallCells[68] = 1;
		wallCells[69] = 1;
		wallCells[70] = 1;
		wallCells[71] = 1;
		wallCells[72] = 1;
		wallCells[73] = 1;
		wallCells[74] = 1;
		wallCells[75] = 1;
		wallCells[76] = 1;
		wallCells[77] = 1;
		wallCells[78] = 1;
		wallCells[81] = 1;
		wallCells[82] = 1;
		wallCells[83] = 1;
		wallCells[84] = 1;
		wallCells[85] = 1;
		wallCells[86] = 1;
		wallCells[87] = 1;
		wallCells[88] = 1;
		wallCells[89] = 1;
		wallCells[90] = 1;
		wallCells[91] = 1;
		wallCells[92] = 1;
		wallCells[93] = 1;
		wallCells[94] = 1;
		wallCells[95] = 1;
		wallCells[96] = 1;
		wallCells[97] = 1;
		wallCells[98] = 1;
		wallCells[101] = 1;
		wallCells[102] = 1;
		wallCells[103] = 1;
		wallCells[104] = 1;
		wallCells[105] = 1;
		wallCells[106] = 1;
		wallCells[107] = 1;
		wallCells[108] = 1;
		wallCells[109] = 1;
		wallCells[110] = 1;
		wallCells[111] = 1;
		wallCells[112] = 1;
		wallCells[113] = 1;
		wallCells[114] = 1;
		wallCells[115] = 1;
		wallCells[116] = 1;
		wallCells[117] = 1;
		wallCells[118] = 1;
		wallCells[121] = 1;
		wallCells[122] = 1;
		wallCells[123] = 1;
		wallCells[124] = 1;
		wallCells[125] = 1;
		wallCells[126] = 1;
		wallCells[127] = 1;
		wallCells[128] = 1;
		wallCells[129] = 1;
		wallCells[130] = 1;
		wallCells[131] = 1;
		wallCells[132] = 1;
		wallCells[133] = 1;
		wallCells[134] = 1;
		wallCells[135] = 1;
		wallCells[136] = 1;
		wallCells[137] = 1;
		wallCells[138] = 1;
		wallCells[141] = 1;
		wallCells[142] = 1;
		wallCells[143] = 1;
		wallCells[144] = 1;
		wallCells[145] = 1;
		wallCells[146] = 1;
		wallCells[147] = 1;
		wallCells[148] = 1;
		wallCells[149] = 1;
		wallCells[150] = 1;
		wallCells[151] = 1;
		wallCells[152] = 1;
		wallCells[153] = 1;
		wallCells[154] = 1;
		wallCells[155] = 1;
		wallCells[156] = 1;
		wallCells[157] = 1;
		wallCells[158] = 1;
		wallCells[161] = 1;
		wallCells[162] = 1;
		wallCells[163] = 1;
		wallCells[164] = 1;
		wallCells[165] = 1;
		wallCells[166] = 1;
		wallCells[167] = 1;
		wallCells[168] = 1;
		wallCells[169] = 1;
		wallCells[170] = 1;
		wallCells[171] = 1;
		wallCells[172] = 1;
		wallCells[173] = 1;
		wallCells[174] = 1;
		wallCells[175] = 1;
		wallCells[176] = 1;
		wallCells[177] = 1;
		wallCells[178] = 1;
		new CellularWindow(wallCells, 20);

		// The drawn wall and window layout come first, so the numeric report that follows can be
		// checked against them.
		win.printWall();
		win.printWindows();
		System.out.println("\nNumber of windows         = " + win.getNumberOfWindows());
		System.out.println("Minimum percentage area     = " + win.getWindowPercentArea(win.MIN));
		System.out.println("Maximum percentage area     = " + win.getWindowPercentArea(win.MAX));
		System.out.println("Mean percentage area        = " + win.getWindowPercentArea(win.MEAN));
		// The total is given only for the area.
		System.out.println("Total percentage area       = " + win.getWindowPercentArea(win.TOT));
		// Each position is printed as a bracketed pair, with the height coordinate first and the
		// width coordinate second, both for the same selector.
		System.out.println("Minimum window position     = [" + win.getHeightPosition(win.MIN) + "," + win.getWidthPosition(win.MIN) + "]");
		System.out.println("Maximum window position     = [" + win.getHeightPosition(win.MAX) + "," + win.getWidthPosition(win.MAX) + "]");
		System.out.println("Mean window position        = [" + win.getHeightPosition(win.MEAN) + "," + win.getWidthPosition(win.MEAN) + "]");
		System.out.println("Minimum aspect ratio        = " + win.getAspectRatio(win.MIN));
		System.out.println("Maximum aspect ratio        = " + win.getAspectRatio(win.MAX));
		System.out.println("Mean aspect ratio           = " + win.getAspectRatio(win.MEAN));
		System.out.println("Minimum density ratio       = " + win.getDensityRatio(win.MIN));
		System.out.println("Maximum density ratio       = " + win.getDensityRatio(win.MAX));
		System.out.println("Mean density ratio          = " + win.getDensityRatio(win.MEAN));
		System.out.println("Minimum separation          = " + win.getSeparation(win.MIN));
		System.out.println("Maximum separation          = " + win.getSeparation(win.MAX));
		System.out.println("Mean separation             = " + win.getSeparation(win.MEAN));
		System.out.println("Minimum adjacent separation = " + win.getNearestSeparation(win.MIN));
		System.out.println("Maximum adjacent separation = " + win.getNearestSeparation(win.MAX));
		System.out.println("Mean adjacent separation    = " + win.getNearestSeparation(win.MEAN));
		// The bounding box is printed as two bracketed pairs, entries 0 and 1 and then entries 2
		// and 3, followed by a blank line, so the returned array must hold at least four values.
		int[] b_box = win.getBoundingBox();
		System.out.println("Bounding box                = [" + b_box[0] + "," + b_box[1] + "], [" + b_box[2] + "," + b_box[3] + "]\n");
	}
}
