package bop.models.comfort;

/**
 * This class calculates parameters on the PPD scale for thermal comfort.
 * 
 */
public class ThermalComfort {

	/** Returns the predicted percentage dissatisfied for the given predicted mean vote (capped at 100). */
	public static double ppd (double pmv) {
		// The lowest value is 5, at pmv=0, and it rises symmetrically with |pmv|; for example,
		// pmv=±1 gives about 26.
		double ppd = 100.0 - 95.0*StrictMath.exp((-0.03353*StrictMath.pow(pmv,4.0))-(0.2179*StrictMath.pow(pmv,2.0)));
		if (ppd>100.0) ppd=100.0;
		return ppd;
	}
	
	/**
	 * Sums only the excess above PPDLimit over all samples; an empty array gives 0.
	 */
	public static double integratedPPD (double[] pmv, double PPDLimit) {		
		double integ = 0.0;
		for (int i=0; i<pmv.length; i++) {
			double ppd = ppd(pmv[i]);
			if (ppd>PPDLimit) integ += (ppd-PPDLimit);
		}
		return integ;
	}
	
	/**
	 * Averages the excess over violating samples only, not over all samples; returns 0 when none
	 * exceed the limit.
	 */
	public static double averagePPDViolation (double[] pmv, double PPDLimit) {		
		double integ = 0.0;
		int nViol = 0;
		for (int i=0; i<pmv.length; i++) {
			double ppd = ppd(pmv[i]);
			if (ppd>PPDLimit) { integ += (ppd-PPDLimit); nViol++; }
		}
		if (nViol==0) return 0.0;
		else return (integ/nViol);
	}
	
	/**
	 * Adds the full PPD divided by 10, not the excess, for each sample above the limit; for
	 * example, PPD 30 with limit 20 adds 3.0.
	 */
	public static double sumWeightedExcessPPDHours (double[] pmv, double PPDLimit) {
		double sum = 0.0;
		for (int i=0; i<pmv.length; i++) {
			double ppd = ppd(pmv[i]);
			if (ppd>PPDLimit) sum += (ppd/10.0);
		}
		return sum;
	}
	
}
