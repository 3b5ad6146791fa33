package bop.concurrent;

/**
 * This class runs a new process and provides a means of returning data 
 * to a handler in a multiple processes acting in parallel (concurrently) 
 * environment.
 * 
 */
public class Simulate {
// Data:
	/** Directory containing all of the BATCH run files to start a simulation */
	private String dir;
	
// Methods:
	/** Constructs an instance of this class*/
	public Simulate() {}
	
	/**
	 * Simulates a case by executing a start batch file in the provided 
	 * directory.
	 * @param dir directory containing go.bat
	 */
	public void run (String dir) {
		// Recorded before launching; getData returns null until run has been called.
		this.dir = dir;
		// * Run file
		String cmd = "cmd /c start /d \""+dir+"\" "+"/wait /min go.bat";
		try {
			Process exec = Runtime.getRuntime().exec(cmd);
			exec.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/** Accessor to return data. */
	public String getData() { return dir; }
	
}
