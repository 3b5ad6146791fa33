package bop.models.mould;

import bop.util.io.FiledData;

/**
 * This class calculates the risk of mould in a zone for given RH-T
 * data.  It is static for simplicity.
 *  
 */
public class MouldRisk {
// Data
	/** X coefficient a0 for the critical curve */
	private static double a0Mx = 92.18487393997701;
	/** X coefficient a1 for the critical curve */
	private static double a1Mx =   -0.4663865539981157;
	/** X coefficient a2 for the critical curve */
	private static double a2Mx =    0.007563025199962424;
	/** N coefficient a0 for the critical curve */
	private static double a0Mn = 77.18487394004387;
	/** N coefficient a1 for the critical curve */
	private static double a1Mn =   -0.4663865540035924;
	/** N coefficient a2 for the critical curve */
	private static double a2Mn =    0.007563025200071594;
	/** Minimum length of exposure for new growth (days) */
	private static double Dmin =  0.8;
	/** Maximum length of exposure for new growth (days) */
	private static double Dmax = 29;

	
// Methods
	/**
	 * Calculates and returns mould "risk" based on the supplied concatenated
	 * T and RH time series.
	 * 
	 * @param dat An array of temperatures followed by relative humidities.
	 * @return mould risk for the supplied data series.
	 */
	public static double risk (double[] dat) {
		// * Construct arrays of temperatures and RH
		int l = dat.length/2;
		// The first half of dat holds temperatures and the second half RH; an odd length drops the
		// last element.
		double[] t=new double[l];
		double[] rh=new double[l];
		for (int i=0; i<l; i++) t[i]=dat[i];
		for (int i=0; i<l; i++) rh[i]=dat[i+l];
		double timeInterval = 1.0;
		return risk(t, rh, timeInterval);
	}
	
	/**
	 * Calculates and returns mould "risk" based on the supplied arrays of
	 * temperature and RH for a (constant) sample time interval.
	 * 
	 * @param t Temperatures (degrees Celcius)
	 * @param rh Relative humidities (%)
	 * @param sampleInterval
	 * @return mould risk for the supplied data series.
	 */
	public static double risk (double[] t, double[] rh, double sampleInterval) {
		// t and rh must be the same length; empty input returns 0.
		double risk = 0.0;
		double noRisk = 0.0;
		for (int i=0; i<t.length; i++) {
			boolean aboveLimit = aboveThreshold(t[i], rh[i]);
			if (aboveLimit) risk+=risk(t[i], rh[i], sampleInterval);
			else { // Accumulate cumulative distance from critical distance
				// Mirrors rh across the threshold, so a sample 5% below the curve is scored as if
				// it were 5% above. Samples further below give a larger negative contribution.
				double resetRH = rhThreshold(t[i])+(rhThreshold(t[i])-rh[i]);
				noRisk-=risk(t[i], resetRH, sampleInterval);
			}
		}
		double ret;
		// Return the correct risk (>0 if there was a threshold violation)
		if (risk>0) ret = risk; else ret = noRisk;
		return ret;
	}
	
	/**
	 * Calculates and returns mould "risk" based on the supplied
	 * temperature and RH for a given constant sample time interval.
	 * 
	 * @param t Temperatures (degrees Celcius)
	 * @param rh Relative humidities (%)
	 * @param sampleInterval
	 * @return mould risk for the supplied data series.
	 */
	public static double risk (double t, double rh, double sampleInterval) {
		double risk = 0.0;
		// RHmax-RHmin is 15 for every t because the curves differ only in a0; for example, t=20
		// gives about 70.9 and 85.9.
		double RHmin = a0Mn+a1Mn*t+a2Mn*StrictMath.pow(t,2.0);
		double RHmax = a0Mx+a1Mx*t+a2Mx*StrictMath.pow(t,2.0);
		// days falls from Dmax=29 at rh=RHmin to about 1.06 at rh=RHmax. It never drops below
		// Dmin, so the division below is finite.
		double days = Dmin+(Dmax-Dmin)*StrictMath.exp(-4.7*((rh-RHmin)/(RHmax-RHmin)));
		// Fraction of the critical exposure time used by one sample; sampleInterval is in hours,
		// since it is divided by days*24.
		risk = sampleInterval/(days*24.0);
		return risk;
	}

	/** Returns whether the RH,T exceeds the threshold. */
	public static boolean aboveThreshold (double t, double rh) {
		boolean above = false;
		double limit = rhThreshold(t);
		// A value equal to the limit counts as below the threshold.
		if (rh>limit) above = true;
		return above;
	}
	
	/** Returns the RH threshold for the given temperature. */
	public static double rhThreshold (double t) {
		// Same curve as RHmin in risk, so the threshold is the lower critical curve.
		double RHThreshold = a0Mn+a1Mn*t+a2Mn*StrictMath.pow(t,2.0);
		return RHThreshold;
	}
	
	/** Main method for testing. */
	public static void main (String[] args) {
		String dir = "C:\\Documents and Settings\\user1\\My Documents\\Data\\Work\\Research\\PhDStudents\\Student1\\Optimisation\\Isopleths\\";
		String fil = "test.csv";
		try {
			FiledData dat = new FiledData(dir,fil);
			double[] t = dat.getDoubleColumnData(0,0,dat.getNumberOfRows()-1);
			double[] rh = dat.getDoubleColumnData(1,0,dat.getNumberOfRows()-1);
			double risk = risk(t,rh,1.0);
			System.out.println(risk);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
