/*
 * A transform with no state: lag time is 0, reading and writing parameters return 0 without
 * touching the file, and every other call does nothing.
 */
package hms.model.basin.transform;

import java.io.PrintWriter;
import java.util.List;

public class NullTransform extends TransformBase
{
	@Override
	public void start()
	{
	}

	@Override
	public double getLagTime()
	{
		return 0;
	}

	@Override
	public void setUseResidual(boolean save)
	{
	}

	@Override
	public int writeParameters(PrintWriter f)
	{
		return 0;
	}

	@Override
	public int readParameters(List<hms.util.ParsedLine> pfile)
	{
		return 0;
	}

}
