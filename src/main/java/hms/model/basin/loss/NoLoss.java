/*
 * A loss method with no loss. The first initialize copies the event, which must be a NoLossRate or
 * the cast throws, into a new computed account, and later calls copy into that same account.
 * reset, setFlag and getStorage need initialize to have run first, while summary writing and
 * record reading do nothing and return 0.
 */
package hms.model.basin.loss;

import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class NoLoss extends LossMethodBase
	{

	NoLossRate noLossRate;

	public NoLoss(BasinBase basin)
		{
		super(basin);
		}

	@Override
	public int initialize(HydrologyEvent event)
		{
		int retval = 0;

		if (noLossRate == null)
			{
			noLossRate = new NoLossRate((NoLossRate) event, event.getBasin());
			noLossRate.setComputed(true);
			}
		else
			{
			noLossRate.copyFrom(event);
			}
		return retval;
		}

	@Override
	public BasinSimulation getAccount()
		{
		return noLossRate;
		}

	@Override
	public void reset()
		{
		noLossRate.reset();
		}

	@Override
	public void setFlag(boolean is)
		{
		noLossRate.setFlag(is);
		}

	@Override
	public int writeSummary(PrintWriter out)
		{
		return 0;
		}

	@Override
	public int applyLossRecords(List<ParsedLine> params)
		{
		return 0;
		}

	@Override
	public double getStorage()
		{
		return noLossRate.getStorage();
		}
	}
