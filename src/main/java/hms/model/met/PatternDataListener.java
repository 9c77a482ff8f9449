package hms.model.met;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;
import hms.model.data.TimeStepPatternData;

/**
 * Listens to a paired data object referenced by the meteorologic model while its proxy is
 * unloaded.
 */
class PatternDataListener extends PairedDataView implements MetListener2
{
	final MetProxy owner;

	public PatternDataListener(MetProxy owner, AnnualPatternData view)
	{
		super(view);
		this.owner = owner;
	}

	public PatternDataListener(MetProxy owner, TimeStepPatternData view)
	{
		super(view);
		this.owner = owner;
	}

	public PatternDataListener(MetProxy owner, DataObserver view)
	{
		super(view);
		this.owner = owner;
	}

	@Override
	public void release()
	{
		super.detach();
	}
}
