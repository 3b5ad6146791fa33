package bop.concurrent;

/**
 * This class runs some kind of problem solver based on 
 * simulations run in parallel.  As this is code to test the 
 * multithreading capabilities of the parallel simulations, it 
 * only runs the simulation batch files and collects their 
 * directories as results.
 * 
 */
public class ConcurrentTest {
// Data
	/** Array of processed solutions */
	public String[] sols;

// Methods
	/** Runs nSol solutions using up to nSim simultaneous simulations. */
	public void run (int nSol, int nSim) {
		sols = new String[nSol];
		Simulate[] sim = new Simulate[nSim];
		Thread[] t = new Thread[nSim];
		
		// Starts one below zero because the loop pre-increments it before each use as an index.
		int iSol = -1; // Solution counter
		while (iSol<nSol) {
			// Ask for/determine/generate solutions
			int sims = 0; // Actual number of simulations
			// Test order matters: iSim<nSim is checked first, so a full batch stops without
			// advancing iSol. Only running out of solutions pushes iSol one past the last one
			// used.
			for (int iSim=0; iSim<nSim && ++iSol<nSol; iSim++) { // While a solution is available
				sims++; // Increment number of simulations
				// Run thread
				String dir = "C:\\Users\\user1\\Documents\\Data\\Work\\Research\\PhDStudents\\Student1\\ConcurrentTest\\Work";
				String dr = dir+"\\Sim_"+(iSim+1);
				final int i = iSim;
				sim[i] = new Simulate();
				// Each thread gets its own Simulate slot and its own effectively final copies of i
				// and dr.
				t[i] = new Thread(new Runnable() {public void run() { sim[i].run(dr); }});
				t[i].start(); // Start the thread 
			}
			// Wait for simulations to finish
			int nSols;
			// A batch smaller than nSim means iSol overshot by one. For example, with nSol=5 and
			// nSim=4 the second batch has sims=1 and iSol=5, so nSols=4.
			if (sims<=nSim-1) { // Last iteration with reduced number of sims
				nSols = iSol-1; // Offset
			} else { // Normal
				nSols = iSol;
			}
			for (int i=0; i<sims; i++) {
				try {
					// Joining before getData makes the thread's stored directory visible here.
					t[i].join();
				} catch (Exception e) {
					// Any failure ends the whole program, including simulations still running.
					e.printStackTrace();
					System.exit(0);
				}
				// Store converted solutions
				int jSol = nSols-sims+i+1;
				sols[jSol] = jSol+", "+sim[i].getData();
			}
		}			
	}
	/** Accessor for array of solutions. */
	public String[] getSols() { return sols; }
	
	/** Main method for testing. */
	public static void main (String[] args) {
		ConcurrentTest test = new ConcurrentTest();
		int nSol=4; int nSim=4;
		test.run(nSol, nSim);
		String[] sols = test.getSols();
		for (int i=0; i<nSol; i++) System.out.println(sols[i]);
	}
	
}
