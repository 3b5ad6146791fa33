package bop.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/** FiledData
 * 
 *<P>
 * Used for reading common file input into the program. The subdirectory can be ".\", or any other.
 *<P>
 */

public class FiledData 
{
	/**
	 * Always overwritten by the constructor.
	 */
	private String directoryName = ".\\"; 
	private String fileName;
	private File   file;
	private String[] stringData;

 
	/**
	 * Instantiate a FiledData object which channels and reads
	 * initial data from an existing file.
	 *
	 * @param      directoryName  <code>String</code> directory of the file
	 * @param      fileName  <code>String</code> name of file (including extension)
	 *
	 * @exception  IOException  if not possible to read from the input
	 */
    public FiledData(String directoryName, String fileName) throws IOException
    {
		// The path is directoryName+fileName, so the directory needs a trailing separator.
		openFile(directoryName, fileName);
		
		// The whole file is held in memory. All getters parse stringData, so later changes to the
		// file are not seen.
		BufferedReader io = new BufferedReader(new FileReader(file));
		Vector data = new Vector();
	    String line;
	    try {
	    	while( (line = io.readLine()) != null) data.add(line);
	    	
	    	stringData = new String[data.size()];
	    	for(int j=0;j<data.size();j++) stringData[j] = (String)data.elementAt(j);
	    	
	        io.close();
	    }
	    catch (IOException e) 
	    { 
	    	io.close(); 
	    	// The original exception is replaced by one that names only the file.
	    	throw new IOException("FiledData; error reading file: "+file);
	    }
	    
	}

	
	private void openFile(String directoryName, String fileName) throws IOException
	{
		this.directoryName = directoryName;
		this.fileName      = fileName;
		
		/* get a File object for the input dat file (must exist and be readable) */
		
		file   = new File(directoryName+fileName);
		if ( !file.exists() ) {throw new FileNotFoundException( file +" does not exist." );}
		if ( !file.isFile() ) {throw new FileNotFoundException(  file +" is not a file." );}
		if ( !file.canRead() ){throw new FileNotFoundException( "Can not read file " + file);}
	}
	
	/**
	 * get the file contents, one String per line
	 *
	 * @return String[] array of lines
	 *
	 */
	public String[] getStringData() throws IOException
	{
		return stringData;
	}
	
	/**
	 * get the number of rows in the string data
	 *
	 * @return int number of rows
	 *
	 */
	public int getNumberOfRows() throws IOException
	{
		return stringData.length;
	}
	
	/**
	 * get the number of columns in the nth row of the 
	 * string data
	 *
	 * @return int number of columns
	 *
	 */
	public int getNumberOfColumns(int iRow) throws IOException
	{
		// Reparses every line of the file on each call.
		double[][] dat = getDoubleColumnData();
		
		return dat[iRow].length;
	}
	
	/**
	 * get the column data from the column iCol, between
	 * iStrtRow and iEndRow 
	 *
	 * @return double[]
	 *
	 */
	public double[] getDoubleColumnData(int iCol, int iStrtRow, int iEndRow) throws IOException
	{
		// Rows are 0-based and inclusive: (2,5) gives 4 values. A row with fewer than iCol+1
		// tokens throws ArrayIndexOutOfBoundsException.
		double[] ret = new double[iEndRow-iStrtRow+1];
		
		double[][] dat = getDoubleColumnData();
		
		for(int i=iStrtRow;i<=iEndRow;i++) ret[i-iStrtRow] = dat[i][iCol];
	
		return ret;
	}
	
	/**
	 * get double column data from the string data
	 *
	 * @return double[][]
	 *
	 */
	public double[][] getDoubleColumnData() throws IOException
	{
		int nrows = stringData.length;
		double[][] doubleData = new double[nrows][];
	
		for (int i = 0; i < nrows; ++i) 
		{
			// Runs of separators collapse, so "1,,3" gives two columns and later columns shift
			// left.
			StringTokenizer st = new StringTokenizer(stringData[i], " ,\t\n\r\f");
			int ncolumns = st.countTokens();
			doubleData[i] = new double[ncolumns];
		
			int j = -1;
			while(st.hasMoreElements())
			{
				j++;
				String token = st.nextToken();
				try 
				{
					// Tokens without '.' go through Integer.decode, which reads "0x1F" as hex and
					// "010" as octal 8. "1e5" fails there and becomes NaN. Any unparseable token
					// becomes NaN instead of throwing.
					if (token.indexOf('.') == -1) doubleData[i][j] = (Integer.decode(token)).doubleValue();
					else doubleData[i][j] = Double.parseDouble(token);
				}
				catch (Exception e) { doubleData[i][j] = Double.NaN; }
			}
			
		}
	
		return doubleData; 
	}
	
	/**
	 * get the string column data from the column iCol, between
	 * iStrtRow and iEndRow 
	 *
	 * @return String[]
	 *
	 */
	public String[] getStringColumnData(int iCol, int iStrtRow, int iEndRow) throws IOException
	{
		String[] ret = new String[iEndRow-iStrtRow+1];
		
		String[][] dat = getStringColumnData();
		
		for(int i=iStrtRow;i<=iEndRow;i++) ret[i-iStrtRow] = dat[i][iCol];
	
		return ret;
	}
	
	/**
	 * get string column data from the string data
	 *
	 * @return String[][]
	 *
	 */
	public String[][] getStringColumnData() throws IOException
	{
		int nrows = stringData.length;
		String[][] retData = new String[nrows][];
	
		for (int i = 0; i < nrows; ++i) 
		{
			StringTokenizer st = new StringTokenizer(stringData[i], " ,\t\n\r\f");
			int ncolumns = st.countTokens();
			retData[i] = new String[ncolumns];
		
			int j = -1;
			while( st.hasMoreElements() )
			{
				j++;
				retData[i][j] = st.nextToken();
			}
			
		}
	
		return retData; 
	}

	/**
	 * get the double data in the iRow'th row
	 *
	 * @return double[] returns the data vector
	 *
	 */
	public double[] getDoubleRowData(int iRow) throws Exception
	{
		String[][] strDat = getStringColumnData();
		
		int nCol = strDat[iRow].length;
		
	    double[] ret = new double[nCol];
        
	    for(int i=0; i<nCol; i++)
        {
           // Every token goes through Double.parseDouble here, so "010" is 10 in a row but 8 in
           // column data.
           try { ret[i] = Double.parseDouble(strDat[iRow][i]); } 
           catch (Exception e) { ret[i] = Double.NaN; }
        }
	    return ret;
	}
	
}
