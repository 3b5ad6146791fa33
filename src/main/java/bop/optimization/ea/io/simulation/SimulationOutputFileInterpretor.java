package bop.optimization.ea.io.simulation;

import bop.models.comfort.ThermalComfort;
import bop.models.mould.MouldRisk;
import bop.util.io.FiledData;
import bop.util.math.Maths;
import bop.util.math.RPNCalculator;

import java.io.IOException;

/** SimulationOutputFileInterpretor
 *<P>
 * Uses the output of the simulation software to extract data and calculate objective or constraint function values.
 *<P>
 */

public class SimulationOutputFileInterpretor
{
	private String directory;
	private String fileName;
	
	public SimulationOutputFileInterpretor(String directory, String fileName)
	{
		this.directory = directory;
		this.fileName = fileName;
	}
	
	
	/** calculates the objective function values
	 * 
	 * 
	 * @param type   list of <CODE>String</CODE> containing the data types (row, column or twocolumn)
	 * 
	 * @param function   list of <CODE>String</CODE> containing the function names 
	 * 
	 * @param x   current genotype (used for relative comparison)
	 * 
	 * @returns double array containing the objective values
	 * 
	 */

	public double[] objectiveValues(String[] type, String[] function, double[] x) throws Exception
	{
		// type, function and bound are parallel arrays indexed by i. function and bound must be at
		// least as long as type.
		int nFunc = type.length;
		
		double[] ret = new double[nFunc];
		
		double[] data;
		
		// The output file is read once per call, so every function sees the same contents.
		FiledData datFile = new FiledData(directory, fileName);
        
		for(int i=0;i<nFunc;i++)
		{		
	        /* get the column or row of data */
			
	        data = getData(type[i], datFile);
	        
			/* compute the relevant function of the data */
			
			ret[i] = functionValue(data, function[i], x);
		}
		
		return ret;
	}
	
	/** calculates the constraint function values
	 * 
	 * 
	 * @param type   list of <CODE>String</CODE> containing the data types (row, column or twocolumn)
	 * 
	 * @param function   list of <CODE>String</CODE> containing the function names 
	 *  
	 * @param bound double array containing the bounds to be breached
	 * 
	 * @param x   current genotype (used for relative comparison)
	 * 
	 * @returns double array containing the constraint values
	 * 
	 */

	public double[] constraintValues(String[] type, String[] function, double[] bound, double[] x) throws Exception
	{
		int nFunc = type.length;
		
		double[] ret = new double[nFunc];
		
		FiledData datFile = new FiledData(directory, fileName);
        
		double[] data;
		
		for(int i=0;i<nFunc;i++)
		{
			// "Class" entries read no data and always report 0.0; their type string is never
			// parsed.
			if(function[i].contains("Class")) ret[i] = 0.0;
			else
			{
	            /* get the column or row of data */
				
	            data = getData(type[i], datFile);
	        
				/* compute the relevant function of the data */
			
			    ret[i] = functionValue(data, function[i], x) - bound[i];
			}
		
		}
		
		return ret;
	}
	
	private double[] getData(String type, FiledData datFile) throws Exception
	{
		int iColumn, iStrtRow, iEndRow, iRow, iColumn1, iStrtRow1, iEndRow1, iColumn2, iStrtRow2, iEndRow2;
		
		// Formats are "row,n", "column,c,s,e" and "twocolumn,c1,s1,e1,c2,s2,e2". They are 1-based
		// and inclusive, then shifted to 0-based. "column,3,2,5" returns column index 2, rows 1 to
		// 4: four values.
		String[] parts = type.split(",");
		
		double[] results = null;
		
		// String.matches needs the whole token to match, so a leading space before "row" selects
		// no branch.
		if(parts[0].matches("row"))
		{
			iRow = Integer.parseInt(parts[1].trim());
    
			results = datFile.getDoubleRowData(iRow-1);
		}
		else if(parts[0].matches("column"))
		{
			iColumn = Integer.parseInt(parts[1].trim());
			iStrtRow = Integer.parseInt(parts[2].trim());
			iEndRow = Integer.parseInt(parts[3].trim());
    
			results = datFile.getDoubleColumnData(iColumn-1, iStrtRow-1, iEndRow-1);
		}
		else if(parts[0].matches("twocolumn"))
		{
			iColumn1 = Integer.parseInt(parts[1].trim());
			iStrtRow1 = Integer.parseInt(parts[2].trim());
			iEndRow1 = Integer.parseInt(parts[3].trim());
			iColumn2 = Integer.parseInt(parts[4].trim());
			iStrtRow2 = Integer.parseInt(parts[5].trim());
			iEndRow2 = Integer.parseInt(parts[6].trim());
    
			double[] res1 = datFile.getDoubleColumnData(iColumn1-1, iStrtRow1-1, iEndRow1-1);
			double[] res2 = datFile.getDoubleColumnData(iColumn2-1, iStrtRow2-1, iEndRow2-1);
    
			// The second range is appended after the first, not interleaved.
			results = new double[res1.length + res2.length];
			for(int i=0;i<res1.length;i++) results[i] = res1[i];
			for(int i=0;i<res2.length;i++) results[i+res1.length] = res2[i];
		}
		else throw new IOException("SimulationOutputFileInterpretor.getData: unknown data type "+type);

		return results;
	}
	
	private double functionValue(double[] data, String function, double[] x) throws Exception
	{
		double ret = 0; double limit;
		
		// "Name(a,b)" becomes "Name,a,b ", so "NumberAboveLimit(26)" splits into
		// ["NumberAboveLimit","26 "]. An RPN expression therefore cannot contain commas.
		function = function.replace('(', ',');
		function = function.replace(')', ' ');
		function.trim();
		
		String[] parts = function.split(",");
        
		if(parts[0].matches("RPN")) 
		{
			RPNCalculator calc = new RPNCalculator();
			
			ret = calc.calculate(parts[1], data);
		}
		else if(parts[0].matches("IntegratedPPD")) 
		{
			// Double.parseDouble ignores the trailing space left by the ')' replacement.
			limit = Double.parseDouble(parts[1]);
			
			ret = ThermalComfort.integratedPPD(data, limit);
		}
		else if(parts[0].matches("AveragePPDViolation")) 
		{
			limit = Double.parseDouble(parts[1]);
			
			ret = ThermalComfort.averagePPDViolation(data, limit);
		}
		else if(parts[0].matches("SumWeightedExcessPPD")) 
		{
			limit = Double.parseDouble(parts[1]);
			
			ret = ThermalComfort.sumWeightedExcessPPDHours(data, limit);		
		}
		else if(parts[0].matches("NumberAboveLimit")) 
		{
			limit = Double.parseDouble(parts[1]);
			
			ret = Maths.numberAboveLimit(data, limit);		
		}
		else if(parts[0].matches("NumberAboveContinuousVariableValue")) 
		{
			// The variable number is 1-based. "NumberAboveContinuousVariableValue(2,0.5)" with
			// x[1]=21 uses the limit 21.5.
			int i = Integer.parseInt(parts[1].trim())-1;
			double tollerance = Double.parseDouble(parts[2].trim());
			
			limit = x[i]+tollerance;
			
			ret = Maths.numberAboveLimit(data, limit);		
		}
		else if(parts[0].matches("MeanAboveContinuousVariableValue")) 
		{
			int i = Integer.parseInt(parts[1].trim())-1;
			double tollerance = Double.parseDouble(parts[2].trim());
			
			limit = x[i]+tollerance;
			
			ret = Maths.meanAboveLimit(data, limit);		
		}
		else if(parts[0].matches("Mean")) 
		{
			ret = Maths.mean(data);		
		}
		else if(parts[0].matches("MouldRisk")) 
		{
			ret = MouldRisk.risk(data);		
		}
		else if(!parts[0].matches("Class"))
		{
			throw new IOException("SimulationOutputFileInterpretor.functionValue: unknown function type "+function);
		}
		
		return ret;
	}
	
}
