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

		String programOuput = new String();
        
		// Runtime.exec splits cmd on whitespace and starts no shell, so pipes, redirection and
		// quoting are not interpreted.
		Process p = Runtime.getRuntime().exec(cmd);
		
		/* wait for program to terminate */
		
		int exitValue = p.waitFor();
		
	}
}
