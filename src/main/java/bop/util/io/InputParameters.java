package bop.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** InputParameters
 * 
 *<P>
 * Used for reading common parameter input into the program. The subdirectory can be ".\", or any other.
 * Anything following "//" in a value is treated as a comment.
 *<P>
 */

public class InputParameters 
{
	/**
	 * Properties.load reads key=value lines in ISO 8859-1; lines starting with # or ! are
	 * comments.
	 */
	private Properties pars = new Properties();

 
	/**
	 * Instantiate an InputParameters object with no parameters loaded;
	 * parameters can be read later with setInputFile.
	 */
    public InputParameters()
    {
    }
	
    public InputParameters(String directory, String fileName) throws IOException
    {
    	/* read in properties from file */
    
        String propertiesFile = directory+fileName;
        
        // The directory and file name are joined directly, so the directory needs a trailing
        // separator.
        setInputFile(propertiesFile);
    }
	
    
    public void setInputFile(String fileName) throws IOException
    {
    	/* read in properties from file */
    
        File parameterFile   = new File(fileName);
        
        if ( !parameterFile.exists() ) throw new IOException(  "InputParameters.setInputFile: "+parameterFile +" does not exist." );
		if ( !parameterFile.isFile() ) throw new IOException(  "InputParameters.setInputFile: "+parameterFile +" is not a file." );
		if ( !parameterFile.canRead() ) throw new IOException( "InputParameters.setInputFile: can not read parameter file, " + parameterFile);
        
		FileInputStream io = new FileInputStream(parameterFile);
	
		// Repeated calls add keys to the same table, and later files override earlier values.
		try {
			pars.load(io);
		} finally {
			io.close();
		}
    }
	
	/**
	 * get the parameter value corresponding to string key.
	 *
	 * @return String
	 *
	 * @param key
	 */
	public String getStringProperty( String key ) throws IOException
	{	
		String temp = pars.getProperty(key);
		if( temp == null )throw new IOException( "InputParameters.getStringProperty: null input for "+key);

		// Everything from "//" on is dropped, so "5 // generations" gives "5" and no value can
		// contain "//".
		int index = temp.indexOf("//");
		if( index != -1 ) temp = temp.substring(0,index);
		temp = temp.trim();

		return temp;
	}
	
	/**
	 * get the parameter value corresponding to string key.
	 *
	 * @return int
	 *
	 * @param key
	 */
	public int getIntProperty( String key ) throws IOException
	{	
		String temp = pars.getProperty(key);
		if( temp == null )throw new IOException( "InputParameters.getIntProperty: null input for "+key);

		int index = temp.indexOf("//");
		if( index != -1 ) temp = temp.substring(0,index);
		temp = temp.trim();

		// Accepts decimal integers only; "5.0" throws NumberFormatException.
		Integer i = new Integer(temp);
		
		return i.intValue();
	}
	
	/**
	 * get the parameter value corresponding to string key.
	 *
	 * @return double
	 *
	 * @param key
	 */
	public double getDoubleProperty( String key ) throws IOException
	{	
		String temp = pars.getProperty(key);
		if( temp == null )throw new IOException( "InputParameters.getDoubleProperty: null input for "+key);

		int index = temp.indexOf("//");
		if( index != -1 ) temp = temp.substring(0,index);
		temp = temp.trim();

		// Accepts any Double format, including "1e-3".
		Double r = new Double(temp);
		
		return r.doubleValue();
	}
	
	/**
	 * get the parameter value corresponding to string key.
	 *
	 * @return boolean
	 *
	 * @param key
	 */
	public boolean getBooleanProperty( String key ) throws IOException
	{	
		StringBuffer yes = new StringBuffer("true");

		String temp = pars.getProperty(key);
		if( temp == null )throw new IOException( "InputParameters.getBooleanProperty: null input for "+key);

		int index = temp.indexOf("//");
		if( index != -1 ) temp = temp.substring(0,index);
		temp = temp.trim();

		// Only the exact, case-sensitive text "true" gives true. "True" or "yes" gives false.
		if ( temp.contentEquals(yes) ) return true;
		else return false;
	}

}
