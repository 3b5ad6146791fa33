package bop.util.math;

/**
 * A Mersenne Twister pseudorandom number generator.
 * <br>
 * This implementation does not use any system date or time calls.<br>
 * Default behaviour is to use key array initialisation.
 */
public final class MersenneTwisterRandom
{
  /** Period parameters. */
  private static final int N = 624;
  private static final int M = 397;
  private static final int MATRIX_A = 0x9908b0df;	/* constant vector a */
  private static final int UPPER_MASK = 0x80000000; /* most significant w-r bits */
  private static final int LOWER_MASK = 0x7fffffff; /* least significant r bits */

  /*
   * Mersenne Twister (MT) state vectors and current index.
   */
  private int[] mt = new int[N]; /* the array for the state vectors */
  /**
   * mt and mti belong to this instance, so each generator keeps its own sequence.
   */
  private int mti;

  /**
   * This is 2^32-1, the divisor that maps a 32-bit value into the unit range.
   */
  private static final double INTEGER_RANGE = (0xFFFFFFFFL);
  private static final double INTEGER_MIN_VALUE = -0x80000000;

  /**
   * Default constructor.
   * Initialises the MT using default key.
   */
  public MersenneTwisterRandom()
  {
    int[] init = { 0x123 , 0x234 , 0x345 , 0x456 };
    int length=4;
    initByArray(init, length);
  }

  /**
   * Constructor.
   * Initialises the MT with a seed.
   * @param seed seed
   */
  public MersenneTwisterRandom(int seed)
  {
    initGenRand(seed);
  }

  /**
   * Constructor.
   * Initialises the MT with array key.
   * @param initKey key (set of integers)
   * @param keyLength key length
   */
  public MersenneTwisterRandom(int[] initKey, int keyLength)
  {
    initByArray(initKey, keyLength);
  }

  /**
   * Runs through the random number generator a specified number of times.
   * @param n the number of time to run the generator.
   */
  public void runRand(int n)
  {
    for(int i = 0; i<n; i++) genRandInt32();
  }

  /**
   * Initialise the MT with a seed.
   * @param s seed
   */
  private void initGenRand(int s)
  {
    // Java int arithmetic wraps modulo 2^32, so the masks here and below change no bits.
    mt[0] = s & 0xffffffff;
    for(mti = 1; mti < N; mti++)
    {
      mt[mti] = (1812433253 * (mt[mti-1] ^ (mt[mti-1] >>> 30)) + mti);
      mt[mti] &= 0xffffffff;
      /* for >32 bit machines */
    }
  }

  /**
   * Initialises the MT with array key.
   * @param init_key the key
   * @param key_length the length of the key
   */
  private void initByArray(int[] init_key, int key_length)
  {
    // initGenRand leaves mti at N, so the first draw regenerates the whole block.
    initGenRand(19650218);
    int i = 1, j = 0;
    // k is the larger of N and key_length, so every state word and every key word is mixed at
    // least once. key_length must be at least 1 and no more than init_key.length.
    int k = (N>key_length ? N : key_length);
    for(; k>0; k--)
    {
      mt[i] = (mt[i] ^ ((mt[i-1] ^ (mt[i-1] >>> 30)) * 1664525)) + init_key[j] + j; /* non linear */
      mt[i] &= 0xffffffff; /* for WORDSIZE > 32 machines */
      i++;
      j++;
      // Index 0 is only refreshed by copying the last word, and the scan restarts at 1 because
      // each step reads mt[i-1].
      if (i>=N)
      {
        mt[0] = mt[N-1];
        i = 1;
      }
      if (j>=key_length) j = 0;
    }
    for(k = N-1; k > 0; k--)
    {
      mt[i] = (mt[i] ^ ((mt[i-1] ^ (mt[i-1] >>> 30)) * 1566083941)) - i; /* non linear */
      mt[i] &= 0xffffffff; /* for WORDSIZE > 32 machines */
      if(++i >= N)
      {
        mt[0] = mt[N-1];
        i = 1;
      }
    }
    // Setting the top bit guarantees the state is not all zero.
    mt[0] = 0x80000000; /* MSB is 1; assuring non-zero initial array */
  }

  /**
   * Generate a random 32 bit integer.
   * @return integer
   */
  private int genRandInt32()
  {
    int y;
    int kk;
    final int[] mag01 = new int[] {0x0, MATRIX_A};
    /* mag01[x] = x * MATRIX_A for x=0,1 */

    /* generate N words at one time */
    if (mti >= N)
    {
      for(kk = 0; kk < N-M; kk++)
      {
        y = (mt[kk]&UPPER_MASK) | (mt[kk+1]&LOWER_MASK);
        // The unsigned shift >>> keeps the sign bit from smearing into the shifted word.
        mt[kk] = mt[kk+M] ^ (y >>> 1) ^ mag01[y & 0x1];
      }

      // Here kk runs 227..622, and kk+(M-N) wraps back to indices 0..226.
      for(; kk < N-1; kk++)
      {
        y = (mt[kk]&UPPER_MASK) | (mt[kk+1]&LOWER_MASK);
        mt[kk] = mt[kk+(M-N)] ^ (y >>> 1) ^ mag01[y & 0x1];
      }

      // The last word pairs with mt[0] to close the ring.
      y = (mt[N-1]&UPPER_MASK) | (mt[0]&LOWER_MASK);
      mt[N-1] = mt[M-1] ^ (y >>> 1) ^ mag01[y & 0x1];
      mti = 0;
    }
    y = mt[mti++];
    /* Tempering */
    y ^= (y >>> 11);
    y ^= (y << 7) & 0x9d2c5680;
    y ^= (y << 15) & 0xefc60000;
    y ^= (y >>> 18);

    return y;
  }

  /**
   * Random double precision real in [0,1].
   * @return random value within range.
   */
  public synchronized double next()
  {
    // Non-negative draws map to [2^31/(2^32-1), 1] and negative draws to (0, 2^31/(2^32-1)]. The
    // result lies in (0, 1], and 0 is never returned.
    double num = genRandInt32();
    if(num >= 0)
      return (num - INTEGER_MIN_VALUE) / INTEGER_RANGE;
    else
      return (-num / INTEGER_RANGE);
  }

  /**
   * Produces true or false.<br>
   * The probability of a true is 'probability',<br>
   * @param probability probability of producing a positive.
   * @return a flip of the coin
   */
  public synchronized boolean flip(double probability)
  {
    // Exact 0 and 1 return without consuming a number from the sequence.
    if(probability == 1.0) return true;
    if(probability == 0.0) return false;
    if(this.next() <= probability)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Random integer in [low, high].
   * @param low
   * @param high
   * @return random integer within range
   * @see #next
   */
  public synchronized int nextInt(int low, int high) throws IllegalArgumentException
  {
    if(low >= high)
      throw new IllegalArgumentException("Illegal range of random integer: low must be < high.");

    // Each of the high-low+1 values takes an equal share of (0, 1]; next() can be exactly 1,
    // which the clamp below maps to high.
    int val = (int) StrictMath.floor(this.next()*(high-low+1)+low);
    if(val > high) val = high;
    return val;
  }

  /**
   * Random double in [low, high].
   * @param low
   * @param high
   * @return random double within range
   * @see #next
   */
  public synchronized double nextDouble(double low, double high)
      throws IllegalArgumentException
  {
    if(low >= high)
      throw new IllegalArgumentException("Illegal range of random integer: LB must be < UB.");

    // The result lies in (low, high], because next() never returns 0.
    double val = ( this.next() * (high-low) ) + low;
    if(val > high) val = high;
    return val;
  }

}
