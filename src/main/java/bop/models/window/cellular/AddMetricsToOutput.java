package bop.models.window.cellular;

import bop.optimization.ea.io.InputParser;
import bop.util.io.FiledData;
import bop.util.io.OutputFile;

import java.io.PrintWriter;

/**
 * This class adds the window metrics (% area, number, aspect ratio, location
 * and density) to the output from the optimisation and stores it in a new file.
 * 
 */
public class AddMetricsToOutput {
// Data
	/** Input file parser */
	private InputParser input;
	/** Optimisation output file to be modified */
	private FiledData optOutput;
	/** New modified output file */
	private PrintWriter newOutput;
	/** Number of cells wide */
	private int width = 0;
	/** Number of windows */
	private int nWindow = 0;

// Methods
	/**
	 * Constructs an instance of this class and adds metrics to the
	 * output specified in optFile of directory.
	 */
	public AddMetricsToOutput (String directory, String inputFile, String optFile) throws Exception {
		// Read the input file to get the array width
		this.input = new InputParser(directory, inputFile);
		String [] names = input.getNonSecificDataNames();
		String [] values = input.getNonSecificDataValues();
		for (int i=0; i<names.length; i++) {
			// matches requires the whole name to equal this pattern; if no name matches, width
			// stays 0.
			if (names[i].matches("NumberCellsWide")) {
				width = Integer.parseInt(values[i]);
				break;
			}
		}
		// Taken as the number of leading columns in each row that hold window values.
		nWindow = input.getNumberOfVariables(0);
		// Read the optimisation file
		// Create the new output file and add the header line
		this.optOutput = new FiledData(directory, optFile);
		// The new file goes in the same directory, named "Metrics" followed by the optimisation
		// file name.
		this.newOutput = OutputFile.newOutputFile(directory, "Metrics"+optFile);
		try {
			String[][] data = optOutput.getStringColumnData();
			// The header row is copied with a trailing comma so the metric names follow as extra
			// columns.
			for (int i=0; i<data[0].length; i++) newOutput.print(data[0][i]+",");
			newOutput.println("TotArea,MinAspect,MaxAspect,NWindow,MeanCentreH,MeanCentreW,MeanDensity,BoxMinH,BoxMinW,BoxMaxH,BoxMaxW");
			// Analayse the file
			// * For all data rows in the optimisation file
			for (int i=1; i<optOutput.getNumberOfRows(); i++) {
				// Find and set the integer window data
				int[] wall = new int[nWindow];
				// Every original cell is echoed before the metrics, so rows keep their original
				// columns.
				for (int j=0; j<data[i].length; j++) {
					newOutput.print(data[i][j]+",");
					// Only the first nWindow columns are read, rounded to int; a shorter row leaves
					// the rest 0, and non-numeric text throws NumberFormatException.
					if (j<nWindow) wall[j] = (int) StrictMath.round(Double.parseDouble(data[i][j]));
				}
				// Construct the new metric object
				CellularWindow metric = new CellularWindow (wall, width);
				// Write the metrics to the new output file
				// * Total percentage area
				newOutput.print(metric.getWindowPercentArea(metric.TOT));
				// * Minimum aspect ratio
				newOutput.print(","+metric.getAspectRatio(metric.MIN));
				// * Maximum aspect ratio
				newOutput.print(","+metric.getAspectRatio(metric.MAX));
				// * Number of windows
				newOutput.print(","+metric.getNumberOfWindows());
				// * Mean height position
				newOutput.print(","+metric.getHeightPosition(metric.MEAN));
				// * Mean width position
				newOutput.print(","+metric.getWidthPosition(metric.MEAN));
				// * Mean density
				newOutput.print(","+metric.getDensityRatio(metric.MEAN));
				// * Bounding box
				int[] box = metric.getBoundingBox();
				// Box values are written in index order under the BoxMinH, BoxMinW, BoxMaxH, BoxMaxW
				// headers.
				newOutput.println(","+box[0]+","+box[1]+","+box[2]+","+box[3]);
			}
		} finally {
			// Close the new output file
			newOutput.close();
		}
	}
	
	/* Main method for testing */
	public static void main (String[] args) {
		// Arguments are the directory, the input file and the optimisation output file, in that
		// order.
		if (args.length<3) {
			System.out.println("AddMetricsToOutput: error, no directory and/or input file name, and/or output file specified on the command line.");
			System.exit(0);
		}
		try {
			new AddMetricsToOutput(args[0], args[1], args[2]);
			// Exits with status 0 on success; on an exception only the stack trace is printed.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
