package bop.optimization.ea.algorithms.barebones;

import bop.optimization.ea.algorithms.barebones.problems.OptimizationProblem;

import java.io.PrintWriter;

/**
 * <p>
 *    Title: GrayGA
 * </p>
 * <p>
 *    Description: An implementation of Gray bitwise integer genetic algorithm
 * </p>
 * 
 *
 */

public class GrayGA extends RealGA{


  private int[] nBits;
  private int chromLength = 0;

  /**
   * Constructor
   
   * @see RealGA#RealGA(OptimizationProblem, String[], String[], double[], double[], double[], double[], String[], int[], int[], int[], int[], String[], int[], int[], int[], int[], String[], int, int, double, double, double, double,
	 *      double, double, int, int, double, boolean,
	 *      PrintWriter, boolean, boolean, boolean)
   */
  public GrayGA(OptimizationProblem prob, String[] objectiveNames,
                         String[] constraintNames, double[] xcLB, double[] xcUB, double[] xcStep, double[] xcInit, 
                         String[] xcNames,int[] xdLB, int[] xdUB, int[] xdStep, int[] xdInit,String[] xdNames,
                         int[] xsLB, int[] xsUB, int[] xsStep, int[] xsInit, String[] xsNames, 
                         int popSize, int nTour, double pChromCross, double pGeneCross, double nc, double pMut, double nm, double pFeas,
                         int rndInit,int maxNewEval, double minStdDev, boolean restart, PrintWriter output,boolean useMemory, boolean monit,boolean plot) throws Exception{
     super(prob, objectiveNames, constraintNames, xcLB, xcUB, xcStep, xcInit, xcNames, xdLB, xdUB, xdStep, xdInit, xdNames, xsLB, xsUB, xsStep, xsInit, xsNames,
                 popSize, nTour, pChromCross, pGeneCross, nc, pMut, nm, pFeas, rndInit, maxNewEval, minStdDev, restart, output,useMemory,monit,plot);

     // Computed after super() because it needs nGene, the bounds and the step sizes set there.
     nBits = new int[nGene];
     //Get chromosome length for each gene
     for (int i = 0; i < nGene; i++) {
       // Number of increments of gene i
       int nIncrement = (int) StrictMath.round( (xUB[i] - xLB[i]) / xStep[i]);
       //Binary code length of gene i
       nBits[i] = bitsRequired(nIncrement);
       //Binary code length of entire chromosome
       chromLength += nBits[i];
     }

  }



  /**
   * The recombination operator
   * @see RealGA#recombine(double[], double[])
   */
  @Override
protected double[][] recombine(double[] parent_1, double[] parent_2) {
    // With probability pChromCross the parents are crossed bitwise. Otherwise the same parent
    // arrays are returned as the children.
    if (rnd.flip(pChromCross)) { // recombine chromosomes
      // Gray-coding and bitwise cross-over
      int[] chrom_p1 = toGrayBinary(parent_1).clone();
      int[] chrom_p2 = toGrayBinary(parent_2).clone();
      //perform cross over for each bit on the chromosome
      for (int i = 0; i < chromLength; i++) {
        // here we perform bitwise crossover
        if (rnd.flip(pGeneCross)) {
        	//swap bit
          int temp = chrom_p1[i];
          chrom_p1[i] = chrom_p2[i];
          chrom_p2[i] = temp;
        }
      }
      //Get children designs after recombination in the corresponding real coding
      double[] child_1 = toDouble(chrom_p1).clone();
      double[] child_2 = toDouble(chrom_p2).clone();
      //Store the children in return array
      double[][] ret = {child_1, child_2};
      return ret;
    } else { // copy parents to children
      double[][] ret = {parent_1, parent_2};
      return ret;
    }
  }

  /**Mutates a child chromosome
   * @see RealGA#mutate(double[][])
   */
  @Override
protected double[][] mutate(double[][] children) {
    //Chromosome of children in Gray coding
    int[][] chroms = new int[2][];
    //Perform Gray coding of both children
    chroms[0] = toGrayBinary(children[0]).clone();
    chroms[1] = toGrayBinary(children[1]).clone();
    //For each child
    for (int i = 0; i < 2; i++) {
    	//For each bit of the chromosome
      for (int j = 0; j < chromLength; j++) {
    	  //Determine if this site needs to be mutated
        if (rnd.flip(pMutate / chromLength)) { // mutate the chromosome
          if (chroms[i][j] == 0) {
            chroms[i][j] = 1;
          } else {
            chroms[i][j] = 0;
          }
        }
      }
    }
    //Get design variable in real coding for both children
    children[0] = toDouble(chroms[0]).clone();
    // This also replaces the entries of the caller's children array.
    children[1] = toDouble(chroms[1]).clone();
    double[][] ret = {children[0], children[1]};
    return ret;
  }

  /**
   * Transforms the input design into binary Gray coding 
   * @param x - array of design chromosome in real coding
   * @return ret - array of chromosome in interger Gray coding
   */
  private int[] toGrayBinary(double[] x) {
    //array of design chromosome in Gray binary coding
    int[] ret = new int[chromLength];
    // Running position across the whole chromosome. Genes are packed in order, each with its most
    // significant bit first.
    int bit = -1;
    //For each gene
    for (int i = 0; i < nGene; i++) { // for each gene in the chromosome
      //Set the design variable value based on the number of increment from lower bound
      int decimal = this.getDecimalValue(x[i],i); 
      //Store the binary coding (in decimal form) of the gene based on the previously computed decimal form
      int[] bits = this.encodeBits(decimal,i);
      for (int j = 0; j < nBits[i]; j++) { // for each bit in this gene
        bit = bit + 1;
        //store bit
        ret[bit] = bits[j];
      }
    }
    return ret;
  }

  /**
   * Returns the Gray code of the increment index. Since >> binds tighter than ^, this is val ^
   * (val >> 1). For example, 5 (101) gives 5 ^ 2 = 7 (111).
   */
  protected int getDecimalValue(double xc, int index){
	    // Number of increments from the lower bound
	    int val= (int)StrictMath.round((xc - xLB[index]) / xStep[index]);	    
    // Convert to Gray code
    return val^val>>1;
  }
//Transform decimal value to binary bits
  private int[] encodeBits(int decimal, int index) {
    // Writes the value into nBits[index] bits, most significant first. For example, 7 in 4 bits
    // gives 0111.
    int residual_decimal = decimal;
    int[] bits = new int[nBits[index]];
    // Weight of the most significant bit
    int n_bytes = (int) StrictMath.pow(2, nBits[index] - 1);
    //Loop through all bits
    for(int i = 0; i < nBits[index]; i++) {
      if (residual_decimal - n_bytes >= 0) {
        residual_decimal = residual_decimal - n_bytes;
        bits[i] = 1;
      } else {
        bits[i] = 0;
      }
      n_bytes = n_bytes / 2;
    }
    return bits;
  }

  /**
   * Converts the input design vector in Gray binary coding to real coding
   * @param chrom - input design variables in Gray binary coding
   * @return ret - design variables in real coding
   */
  private double[] toDouble(int[] chrom) {
    // get chromosome (double precision) from binary coding
    double[] ret = new double[nGene];
    // for each gene
    int bit = -1;
    for (int i = 0; i < nGene; i++) {
      int[] bits = new int[nBits[i]];
      for (int j = 0; j < nBits[i]; j++) { // for each bit in this binary-coded gene
        bit = bit + 1;
        bits[j] = chrom[bit];
      }
      //get integer value from binary code
      int decimal = this.getDecimalValue(bits);

      //Set the design variable value by adding the real-coded value (corresponding to the stored integer value)
      // with the corresponding lower bound of that design variable
      ret[i] = StrictMath.min(xLB[i] + decimal * xStep[i],xUB[i]);
    }
    return ret;
  }

  /**
   * Transforms binary Gray code into corresponding integer
   * @param bits - binary Gray code of design variable stored in array of size 0 and 1
   * @return decimal_value - corresponding integer value to the binary Gray code
   */
  private int getDecimalValue(int[] bits) {

    //convert the bits to decimal, then convert the Gray code to binary
    int bytes = 1;
    int decimal_value = 0; // set equal to 0

    // Index 0 holds the most significant bit.
    for (int i = bits.length - 1; i > -1; i--) {
      if (bits[i] == 1) {
        decimal_value += bytes;
      }
      bytes *= 2;
    }
    int ish, ans, idiv;
    ish = 1;
    ans = decimal_value;
// check if shift by i positions generates a zero
    while (true) {
      ans ^= (idiv = ans >> ish);
      if (idiv <= 1 || ish == 16) {
        break;
      }
      ish <<= 1;
    }
    return ans;

  }

  /**
   * Determine number of bits required to encode "nincrement" of levels
   * per bit
   * @param nIncrement - Number of levels in the design variable
   * @return bits - number of bits required in binary coding
   */
  private int bitsRequired(int nIncrement) {
    // Finds the smallest bit count with 2^bits - 1 >= nIncrement. A gene with 0 increments still
    // gets 1 bit.
    int bits = 0;
    do {
      bits += 1;
    }
    while (nIncrement > ( (int) (StrictMath.pow(2, bits) - 1)));
    return bits;
  }

}
