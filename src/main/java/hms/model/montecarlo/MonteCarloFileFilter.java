package hms.model.montecarlo;

import java.io.File;
import java.io.FileFilter;

/**
 * Monte Carlo file name filter. Used to return only the name of the Monte Carlo files in the monte carlo directory.
 */

class MonteCarloFileFilter implements FileFilter 
{
	
	
	/**
	 * Constructor.
	 */
	MonteCarloFileFilter() 
	{
		super();
	}
	
	@Override
	public boolean accept(final File fs) 
	{
		String s = fs.getName();
		// Only the ".mca" suffix is checked, with matching case; the file content is checked later
		// during loading.
		return(s.endsWith(".mca"));
	}
	
}
