/*
 * Prints all 125 combinations of three variables, each stepped from 1.0 to 3.0 by 0.5, recursing
 * one variable per level so the last changes fastest; run() fills the step counts that increment()
 * reads.
 */
package bop.optimization.ea.algorithms.barebones;

/**
 * A class depicting a nested loop to find all possible combinations of values for 
 * design variables 
 * 
 *
 */


public class ExhaustTest
{
  double[] lb = {1.0,1.0,1.0};
  double[] ub = {3.0,3.0,3.0};
  double[] dx = {0.5,0.5,0.5}; 
  double[] x = new double[3];

  int[] nIcrement = new int[3];

  public ExhaustTest()
  {

  }

  public void run()
  {
    for(int i=0;i<lb.length;i++)
    {
      // Rounding absorbs floating-point division error: (3.0-1.0)/0.5 gives 4 steps, plus one to
      // include both bounds.
      nIcrement[i] = (int)StrictMath.round((ub[i]-lb[i])/dx[i])+1;
    }

    increment(0);

  }

  private void increment(int iVar)
  {
    int iVar_n = iVar+1;
    for(int i=0;i<this.nIcrement[iVar];i++)
    {
      x[iVar] = lb[iVar]+i*dx[iVar];
      if(iVar_n<lb.length)
      {
        this.increment(iVar_n);
      }
      else
      {
        System.out.println(x[0]+" "+x[1]+" "+x[2]);
      }
    }
  }
  public static void main(String[] args)
  {
    ExhaustTest search = new ExhaustTest();
    search.run();

  }
}
