package bop.util.math;

/**
 * A class of static methods for fitting terms of the 2D
 * polynomial equation y=ax<sup>n</sup>z<sup>n</sup> to
 * derive vector a.
 * The methods use Gaussian elimination to solve simultaneous
 * equations.
 */

public class Curvefit
{
  /**
   * Use Gaussian elimination to solve the curve fitting problem.
   * Fits the 2D polynomial function y=ax<sup>n</sup>z<sup>n</sup>.
   * @param  y       Array of y values.
   * @param  x       Array of x values.
   * @param  z       Array of z values.
   * @param  orderX  Order of polynomial in X.
   * @param  orderZ  Order of polynomial in Z.
   * @return Vector of polynomial coefficients.
   */
  public static double[] fit(double[] y, double[] x, double[] z, int orderX, int orderZ)
  {
    // One unknown per pair of x power and z power, so the system is square. For example, orderX=2
    // and orderZ=1 give 3*2=6 coefficients and a 6x6 matrix.
    int idegre = (orderX+1) * (orderZ+1);
    int npoint = y.length;
    double[][] alpha = new double[idegre][idegre];
    double[] sum = new double[idegre];

    for(int iX=0,iZ=0,i=0,j=0; iX<=orderX; iX++)
    {
      for(iZ=0; iZ<=orderZ; iZ++)
      {
        // This is the flat index with the z power varying fastest, the same layout value() reads.
        // For example, orderZ=1, iX=2, iZ=1 gives i=5.
        i=iZ + (iX*(orderZ + 1));
        // first Z power of the inner scan; starts at iZ only for the first jX row
        int iZj = iZ;
        // Only entries with j >= i are summed. Each entry depends only on the summed powers, so
        // the matrix is symmetric and the mirrored assignment below fills the rest.
        for(int jX=iX, jZ=iZj; jX<=orderX; jX++)
        {
          for(jZ=iZj; jZ<=orderZ; jZ++)
          {
            j=jZ + (jX*(orderZ + 1));
            alpha[i][j]=0;
            for(int k=0; k<npoint; k++)
            {
              // When both summed powers are zero, each point adds 1, so the entry is the point
              // count.
              if(iX + jX==0 && iZ + jZ == 0)
                alpha[i][j] += 1.0;
              else if(iX + jX ==0)
                alpha[i][j] += StrictMath.pow(z[k], iZ + jZ);
              else if(iZ + jZ==0)
                alpha[i][j] += StrictMath.pow(x[k], iX + jX);
              else
                alpha[i][j] += StrictMath.pow(x[k], iX + jX) * StrictMath.pow(z[k], iZ + jZ);
            }
            alpha[j][i] = alpha[i][j];
          }
          iZj=0;
        }
        // Each right-hand side entry is the sum over points of y times row i's basis term.
        sum[i]=0.0;
        for(int k=0; k<npoint; k++)
        {
          if(iX==0 && iZ==0)
            sum[i] += y[k];
          else if(iX==0)
            sum[i] += y[k] * StrictMath.pow(z[k],iZ);
          else if(iZ==0)
            sum[i] += y[k] * StrictMath.pow(x[k],iX);
          else
            sum[i] += y[k] * StrictMath.pow(x[k],iX) * StrictMath.pow(z[k],iZ);
        }
      }
    }
    // The solution is ordered by the same flat index, so coef[i] goes with powers (i / (orderZ+1),
    // i % (orderZ+1)).
    double[] coef = GaussElimination.gauss(alpha, sum);
    return coef;
  }

  /**
   * Calculate RMS error between polynomial fitted curve and data points.
   * @param  y       Array of y values.
   * @param  x       Array of x values.
   * @param  z       Array of z values.
   * @param  orderX  Order of polynomial in X.
   * @param  orderZ  Order of polynomial in Z.
   * @param  coeffs  Array of coefficients.
   * @return RMS error.
   */
  public static double error(double[] y, double[] x, double[] z, int orderX, int orderZ, double[] coeffs)
  {
    double err = 0;
    for(int i=0; i<y.length; i++)
    {
      err += StrictMath.pow(y[i] - value(x[i], z[i], orderX, orderZ, coeffs), 2);
    }
    // This is the root of the summed squared residuals; it is not divided by the point count.
    return StrictMath.sqrt(err);
  }

  /**
   * Calculate y for a given x and z.
   * @param  x       Value of x.
   * @param  z       Value of z.
   * @param  orderX  Order of polynomial in X.
   * @param  orderZ  Order of polynomial in Z.
   * @param  coeffs  Array of coefficients.
   * @return y.
   */
  public static double value(double x, double z, int orderX, int orderZ, double[] coeffs)
  {
    double y = 0;
    for(int pow_x=0; pow_x < orderX + 1; pow_x++)
    {
      for(int pow_z=0; pow_z < orderZ + 1; pow_z++)
      {
        // This must match the index layout used in fit(), or coefficients pair with the wrong
        // powers.
        int i = pow_z + (pow_x * (orderZ + 1));
        if(pow_x == 0 && pow_z == 0)
          y += coeffs[i];
        else if(pow_x == 0)
          y += coeffs[i] * StrictMath.pow(z, pow_z);
        else if(pow_z == 0)
          y += coeffs[i] * StrictMath.pow(x, pow_x);
        else
          y += coeffs[i] * StrictMath.pow(z, pow_z) * StrictMath.pow(x, pow_x);
      }
    }
    return y;
  }


  /*
   * Quick test for simple quadratic.
   */
  public static void main(String[] args) throws Exception
  {
	  double[] x = {20, 25, 30};
	  double[] rhmx = {85.88235294, 85.25210084, 85.00000000};
	  double[] rhmn = {70.88235294, 70.25210084, 70.00000000};
	  double[] z = {0, 0, 0};

    // orders[1] stays 0, so z contributes only a constant. With three distinct x values and three
    // unknowns, the quadratic passes through every point and the error is near zero.
    int[] orders = new int[2];
	  orders[0] = 2;

	  int[] power = orders;
	  double[] coef = Curvefit.fit(rhmn,x,z, power[0], power[1]);
	  double err = Curvefit.error(rhmn,x,z, power[0], power[1], coef);
	  for(int i=0; i<coef.length; i++)
	  		System.out.println(coef[i]);
	  System.out.println("error="+err);
  }
}
