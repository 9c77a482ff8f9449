package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.variant.TimeWindow;

/**
 * Refreshes the DataGraphPanel when its data entry changes. After release()
 * the panel reference is dropped.
 */
class SafeRefreshListener extends DataEntryListener
{
	final DataGraphPanel owner;
	private DataGraphPanel target;
	/** Creates new SafeRefreshListener */
	public SafeRefreshListener(DataGraphPanel owner, DataGraphPanel graph, DataEntry gage)
	{
		super(gage);
		this.owner = owner;
		target = graph;
	}
	/**
	 * Drops the panel reference after releasing. Events that still arrive then reach a null
	 * target, and the handlers below ignore them.
	 */
	@Override
	public void detach()
	{
		super.detach();
		target = null;
	}
	@Override
	public void onReset()
	{
		try {
			target.refreshLater();
		} catch (NullPointerException e) {
		}
	}
	@Override
	public void onNameChanged2(String newName)
	{
		try {
			target.refreshLater();
		} catch (NullPointerException e) {
		}
	}
	@Override
	public void onFilePathChanged(String path)
	{
		try {
			target.refreshLater();
		} catch (NullPointerException e) {
		}
	}
	@Override
	public void onTimeWindowsChanged(TimeWindow before, TimeWindow after)
	{
		// Follows the change only when the panel was showing the old window and the window really
		// changed. Changes to other windows are ignored.
		if (target != null && owner.dataset.equals(before) && !owner.dataset.equals(after))
		{
			owner.dataset = after;
			target.refreshLater();
		}
	}
}
