package bop.optimization.ea.io.simulation;

/** RunExternalProcess 
 * 
 *<P>
 * Runs an external command and waits for it to terminate.
 *<P>
 */

public class RunExternalProcess
{
    
	/** runs the external process
	 * 
	 * 
	 * @param cmd   <code>String</code> command string appearing in the shell to run a process.
	 * 
	 */

	public void run(String cmd) throws Exception
	{

		// cmd is split on whitespace, as Runtime.exec does, and no shell is started, so pipes,
		// redirection and quoting are not interpreted. The program's output is discarded, so it
		// cannot block on a full pipe.
		Process p = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		
		/* wait for program to terminate */
		
		p.waitFor();
		
	}
}
