/*
 * Sets out what every transform provides: start, a lag time, a residual flag, and reading and
 * writing of parameters with an int status. reset and setTimeStep are no-ops unless overridden.
 */
package hms.model.basin.transform;

import java.io.PrintWriter;
import java.util.List;

public abstract class TransformBase
{
	public TransformBase()
	{
	}
	
	public void reset()
	{
	}

	public void setTimeStep( int interval)
	{
	}
	
	public abstract void start();
	
	public abstract double getLagTime();
	
	public abstract void setUseResidual( boolean save);
	
	public abstract int writeParameters( PrintWriter f );
	
	public abstract int readParameters( List<hms.util.ParsedLine> pfile );
}
