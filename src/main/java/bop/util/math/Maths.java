package bop.util.math;

/**
 * Maths functions.
 *
 */
public class Maths
{

    /**
     * Return the logarithm of x with base N.
     * @param x argument.
     * @param N logarithm base.
     * @return base-N logarithm of x.
     */
    public static double logN(double x, double N)
    {
        // For example, logN(8,2)=3. When N is 1 the divisor is zero.
        return StrictMath.log(x)/StrictMath.log(N);
    }

    /**
     * Return the minimum value of array x.
     * @param x input vector.
     * @return minimum of x.
     * @exception IllegalArgumentException
     */
    public static double min(double[] x) throws IllegalArgumentException
    {
        // This finds the minimum through a full insertion-sort ranking, which is O(n^2). Null
        // input throws IllegalArgumentException from rank, and an empty array throws on index 0.
        int[] rankOrder = RankOrder.rank(x);
        return x[rankOrder[0]];
    }

    /**
     * Return the maximum value of array x.
     * @param x input vector.
     * @return maximum of x.
     * @exception IllegalArgumentException
     */
    public static double max(double[] x) throws IllegalArgumentException
    {
        int[] rankOrder = RankOrder.rank(x);
        // The last rank entry holds the index of the largest value.
        return x[rankOrder[x.length-1]];
    }

    /**
     * Return the minimum value of array x.
     * @param x input vector.
     * @return minimum of x.
     * @exception IllegalArgumentException
     */
    public static int min(int[] x) throws IllegalArgumentException
    {
        int[] rankOrder = RankOrder.rank(x);
        return x[rankOrder[0]];
    }

    /**
     * Calculate and return the sum of the vector x.
     * @param x input vector.
     * @return sum of x.
     * @exception IllegalArgumentException
     */
    public static double sum(double[] x) throws IllegalArgumentException
    {
        double ret = 0.0;
        // An empty array sums to 0.
        for(int i=0 ; i<x.length; i++)
        {
            ret += x[i];
        }
        return ret;
    }

    /**
     * Calculate and return the total absolute value of the vector x.
     * @param x input vector.
     * @return sum of absolute values of x.
     * @exception IllegalArgumentException
     */
    public static double sumAbs(double[] x) throws IllegalArgumentException
    {
        double ret = 0.0;
        for(int i=0 ; i<x.length; i++)
        {
            ret += StrictMath.abs(x[i]);
        }
        return ret;
    }

    /**
     * Calculate and return the mean value of the vector x.
     * @param x input vector.
     * @return mean of x.
     * @exception IllegalArgumentException
     */
    public static double mean(double[] x) throws IllegalArgumentException
    {
        if(x==null || x.length <= 0)
        {
            throw new IllegalArgumentException("Math.mean: vector of values is null or zero length.");
        }
        return sum(x) / x.length;
    }

    /**
     * Calculate and return the standard deviation of the vector x.
     * @param mean mean of x.
     * @param x input vector.
     * @return standard deviation of x.
     * @exception IllegalArgumentException
     */
    public static double std(double mean, double[] x) throws IllegalArgumentException
    {
        if(x==null || x.length <= 0)
        {
            throw new IllegalArgumentException("Math.std: vector of values is null or zero length.");
        }
        double sumsqr = 0.0;
        for(int i=0; i < x.length; i++)
        {
            sumsqr += StrictMath.pow(( mean - x[i] ), 2);
        }
        // This is the sample deviation, dividing by n-1. A single value gives 0/0, which is NaN.
        return StrictMath.sqrt(sumsqr / ( x.length-1 ));
    }

    /**
     * Calculate and return the maximum percent difference between
     * the min value and any other value.
     * @param x input vector.
     * @return maximum percent difference relative to the minimum of x.
     */
    public static double maxPercentDifferenceMin(double[] x)
    {
        double mn = min(x);
        double mx = max(x);
        // The difference is relative to the minimum, so a zero minimum divides by zero. For
        // example, {50,60} gives 20. abs keeps the result positive when the minimum is negative.
        double ret = (mx - mn) * 100.0 / mn;
        return StrictMath.abs(ret);
    }

    /**
     * Calculate and return the standard deviation of the vector x.
     * @param x input vector.
     * @return standard deviation of x.
     * @exception IllegalArgumentException
     */
    public static double std(double[] x) throws IllegalArgumentException
    {
        return std(mean(x), x);
    }

    /**
     * Calculate and return the value of x rounded to the nearest
     * multiple of 'step'.
     * @param x input number.
     * @param step interval size.
     * @return x.
     */
    public static double discreteValue(double x, double step)
    {
        // A zero step returns x unchanged. rint rounds halves to even: x=7.5, step=5 gives
        // rint(1.5)*5=10, while x=2.5, step=1 gives 2.
        if( step==0.0 ) return x;
        return StrictMath.rint(x / step) * step;
    }

    /**
     * Calculates and returns the value of x!.
     * @param x the value of x to take the factorial.
     * @return x!.
     */
    public static double factorial(double x)
    {
        // The result multiplies down in steps of 1 while x > 1. For example, 4 gives 4*3*2*1=24,
        // 3.5 gives 3.5*2.5*1.5*0.5 and 0 gives 1.
        double fact = x == 0 ? 1 : x;
        while(x>1) fact *= --x;
        return fact;
    }

    /**
     * Number of values above a limit.
     * @param x vector of values.
     * @param limit limit.
     * @return n.
     */
    public static int numberAboveLimit(double[] x, double limit) throws IllegalArgumentException
    {
        int ret = 0;
        for(int i=0; i<x.length; i++)
        {
            // The comparison is strict, so values equal to the limit are not counted.
            if(x[i] > limit) ret++;
        }
        return ret;
    }

    /**
     * Mean excess over a limit of the values above that limit.
     * @param x vector of values.
     * @param limit limit.
     * @return mean excess above the limit, or 0 if no value is above it.
     */
    public static double meanAboveLimit(double[] x, double limit) throws IllegalArgumentException
    {
        double ret = 0.0;
        int nAbove = 0;
        for(int i=0; i<x.length; i++)
        {
            if(x[i] > limit)
            {
                nAbove++;
                ret += x[i] - limit;
            }
        }
        // With nothing above the limit, 0 is returned instead of dividing by zero. For example,
        // {1,5,9} with limit 4 gives (1+5)/2=3.
        if(nAbove > 0) ret /= nAbove;
        return ret;
    }
}
