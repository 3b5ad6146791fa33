package bop.util.math;

/**
 * Rank order a vector of values.
 * The rank order is a vector of integers denoting the order of
 * the element locations from lowest to highest values.
 * E.g., given the vector x<br>
 * <br>
 * [ 0.73646  0.43622  0.02345  0.13364]<br>
 * <br>
 * The rank order is<br>
 * <br>
 * [ 2        3        1        0]<br>
 * <br>
 * This means that the lowest value is at position 2 in x, the next
 * highest is at position 3, and so on.
 *
 */
public class RankOrder
{

    /**
     * Calculate and return the rank order of vector vect.
     * @param vect array of values to rank.
     * @return rank order of vect.
     * @exception IllegalArgumentException
     */
    public static int[] rank(double[] vect)
            throws IllegalArgumentException
    {
        // This is an insertion sort, O(n^2). An empty array gives an empty order.
        if(vect != null)
        {
            int n = vect.length;
            int[] order = new int[n];
            if(n > 0) order[0] = 0;           // initialise: trivial
            for(int i = 1; i < n; i++)
            {
                int j = 0;           // scan for place
                // The comparison is strict, so a later equal value is placed before earlier ones:
                // {5,5} ranks as [1,0].
                while (vect[order[j]] < vect[i])
                {
                    j++;
                    // j reaching i means the value exceeds all i entries already ranked, so it
                    // goes at the end.
                    if(j>i-1)
                        break;
                }
                // Entries j..i-1 shift right one place to free slot j.
                for(int k = i; k>j; k--)   // make room in list
                    order[k] = order[k-1];
                // insert to list
                order[j] = i;
            }
            return order;
        }
        else
        {
            throw new java.lang.IllegalArgumentException("RankOrder.rank: null vector.");
        }
    }

    /**
     * Calculate and return the rank order of vector vect.
     * @param vect array of values to rank.
     * @return rank order of vect.
     * @exception IllegalArgumentException
     */
    public static int[] rank(int[] vect)
            throws IllegalArgumentException
    {
        // This mirrors the double version, with the same tie order and the same empty order for
        // an empty array.
        if(vect != null)
        {
            int n = vect.length;
            int[] order = new int[n];
            if(n > 0) order[0] = 0;           // initialise: trivial
            for(int i = 1; i < n; i++)
            {
                int j = 0;           // scan for place
                while (vect[order[j]] < vect[i])
                {
                    j++;
                    if(j>i-1)
                        break;
                }
                for(int k = i; k>j; k--)   // make room in list
                    order[k] = order[k-1];
                // insert to list
                order[j] = i;
            }
            return order;
        }
        else
        {
            throw new java.lang.IllegalArgumentException("RankOrder.rank: null vector.");
        }
    }
}
