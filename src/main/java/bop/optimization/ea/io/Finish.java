package bop.optimization.ea.io;

/**
 * Class gathering together any final processing required once an evolutionary
 * algorithm optimization has finished.
 */
public class Finish {

    /**
     * Constructor method.
     */
    public Finish() {

    }

    /**
     * Final processing including exit of the Java run-time system with an exit
     * status code of 0 indicating that the optimization has ended.
     */
    public void finish() throws Exception {
        // Status 0 reports a normal end to the calling process. Nothing after this call runs.
        System.exit(0);
    }

    /**
     * Final processing including exit of the Java run-time system with an exit
     * status code of 0 indicating that the optimization has ended.
     *
     * @param x Values of the objective function variables corresponding to the
     * termination of the optimization
     */
    public void finish(double[] x) throws Exception {
        // The variable values are not used; the call only exits.
        System.exit(0);
    }

    /**
     * Final processing optionally including exit of the Java run-time system
     * with an exit status code of 0 indicating that the optimization has ended.
     * 
     * @param x Values of the objective function variables corresponding to the
     * termination of the optimization
     * @param exit Whether to exit the Java run-time system
     */
    public void finish(double[] x, boolean exit) throws Exception {
        // With exit false this does nothing and returns, so the caller keeps running.
        if (exit) {
            System.exit(0);
        }
    }
}
