package bop.util.math;

/**
 * Solves square systems of linear equations by Gaussian elimination.
 */
public class GaussElimination
{
  /**
   * Solve a.x = b by Gaussian elimination with partial pivoting and back substitution.
   * The arguments are left unchanged.
   * @param  a  Square coefficient matrix.
   * @param  b  Right-hand side vector.
   * @return Solution vector x.
   */
  public static double[] gauss(double[][] a, double[] b)
  {
    int n = b.length;
    double[][] m = new double[n][];
    double[] r = b.clone();
    for(int i=0; i<n; i++)
      m[i] = a[i].clone();

    for(int k=0; k<n; k++)
    {
      // bring the row with the largest pivot up to row k
      int p = k;
      for(int i=k+1; i<n; i++)
        if(Math.abs(m[i][k]) > Math.abs(m[p][k]))
          p = i;
      double[] row = m[k]; m[k] = m[p]; m[p] = row;
      double t = r[k]; r[k] = r[p]; r[p] = t;

      for(int i=k+1; i<n; i++)
      {
        double f = m[i][k] / m[k][k];
        for(int j=k; j<n; j++)
          m[i][j] -= f * m[k][j];
        r[i] -= f * r[k];
      }
    }

    double[] x = new double[n];
    for(int i=n-1; i>=0; i--)
    {
      double s = r[i];
      for(int j=i+1; j<n; j++)
        s -= m[i][j] * x[j];
      x[i] = s / m[i][i];
    }
    return x;
  }
}
