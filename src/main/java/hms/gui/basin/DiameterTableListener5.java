package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Refreshes the gradation curves of the deposition panel when diameter
 * percent tables are added, removed or renamed.
 */

class DiameterTableListener5 extends PairedDataListener
{
	/**
	 * Cleared by detach. The handlers below also test it for null before calling the panel.
	 */
	private DepositionPanel target;

	/**
	 * Create a listener for paired data collection events.
	 */
	public DiameterTableListener5(DepositionPanel dadWindow,
	                              DepositionPanel targetWindow,
	                              PairedDataContainer2 targetTables)
		{
		super(targetTables);
		this.target = targetWindow;
		}

	/**
	 * Detach from the collection and drop the target panel.
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.target = null;
		}

	/**
	 * A table has been added to the paired data collection.
	 * <p/>
	 *
	 * @param entry Reference to the table that has been added.
	 */
	@Override
	public void onPairedDataAdded(PairedData entry)
		{
		try
			{
			// The type is tested before target. A null entry therefore throws and is swallowed,
			// while a detached listener is stopped by the explicit null test without relying on
			// the catch.
			if (entry.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)
			    && this.target != null)
				{
				this.target.refreshGradeCurves();
				}
			}
		catch (NullPointerException exc)
			{
			}
		} // onPairedDataAdded

	/**
	 * Reports when a table has been removed from the paired data collection.
	 * <p/>
	 *
	 * @param entry Reference to the table that has been removed.
	 */
	@Override
	public void onPairedDataRemoved(PairedData entry)
		{
		try
			{
			// Same filter as for additions. Only diameter percent tables refresh the gradation
			// curves.
			if (entry.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)
			    && this.target != null)
				{
				this.target.refreshGradeCurves();
				}
			}
		catch (NullPointerException exc)
			{
			}
		} // onPairedDataRemoved

	/**
	 * Indicates when a table from the paired data collection has been renamed.
	 * <p/>
	 *
	 * @param oldName The table's old name.
	 * @param entry   Reference to the table that has been renamed.
	 */
	@Override
	public void onPairedDataRenamed(String oldName,
	                                PairedData entry)
		{
		try
			{
			// oldName is not read. Any renamed diameter percent table refreshes all gradation
			// curves.
			if (entry.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)
			    && this.target != null)
				{
				this.target.refreshGradeCurves();
				}
			}
		catch (NullPointerException exc)
			{
			}
		} // onPairedDataRenamed

	} // DiameterTableListener5
