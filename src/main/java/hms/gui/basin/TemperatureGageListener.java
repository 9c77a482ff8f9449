package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Refreshes the deposition panel when temperature gages are added,
 * removed or renamed in the data registry.
 */

class TemperatureGageListener extends GageChangeEvent
{
	/**
	 * Cleared by detach. Later registry events then end in the empty catch without reaching any
	 * panel.
	 */
	private DepositionPanel targetEdit;

	/**
	 * Create a listener for data registry events.
	 */
	public TemperatureGageListener(DepositionPanel dadWindow,
	                               DepositionPanel targetWindow,
	                               DataSource2 reg)
		{
		super(reg);
		this.targetEdit = targetWindow;
		}

	/**
	 * Detach from the registry and drop the target panel.
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.targetEdit = null;
		}

	/**
	 * A data entry has been added to the registry.
	 * <p/>
	 *
	 * @param entry The new data entry.
	 */
	@Override
	public void onAdded(DataEntry entry)
		{
		try
			{
			// Only temperature gage entries refresh the panel; entries of other gage types are
			// ignored. A null entry or a null gage type throws and is swallowed by the catch.
			if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE))
				{
				this.targetEdit.refreshView();
				}
			}
		catch (NullPointerException exc)
			{
			}
		} // onAdded

	/**
	 * A data entry has been removed from the registry.
	 * <p/>
	 *
	 * @param entry The removed data entry.
	 */
	@Override
	public void onRemoved(DataEntry entry)
		{
		try
			{
			// Same filter as for additions. A removal refreshes the whole view rather than one
			// item.
			if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE))
				{
				this.targetEdit.refreshView();
				}
			}
		catch (NullPointerException exc)
			{
			}
		} // onRemoved

	/**
	 * An element has been renamed in the registry.
	 * <p/>
	 *
	 * @param oldName The element's previous name.
	 * @param entry   The element that has been renamed.
	 */
	@Override
	public void onRenamed(String oldName,
	                      DataEntry entry)
		{
		try
			{
			// oldName is not read. The refreshed view picks up the entry's current name.
			if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE))
				{
				this.targetEdit.refreshView();
				}
			}
		catch (NullPointerException exc)
			{
			}
		} // onRenamed

	} // TemperatureGageListener
