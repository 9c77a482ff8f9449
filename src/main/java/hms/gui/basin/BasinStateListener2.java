package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionMethod;

/**
 * Catches detailed basin state notifications.
 */

class BasinStateListener2 extends BasinListener
{
	/**
	 * This listener overrides dispose, not detach, to release the panel. After that, events end in
	 * the empty catch.
	 */
	private DepositionPanel target;

	/**
	 * Create a listener for basin state changes.
	 */
	public BasinStateListener2(DepositionPanel dadWindow,
	                           DepositionPanel targetWindow,
	                           DepositionContext basin)
		{
		super(basin);
		this.target = targetWindow;
		}

	/**
	 * Detach from the basin and drop the target panel.
	 */
	@Override
	public void dispose()
		{
		super.dispose();
		this.target = null;
		}

	/**
	 * The bed depth has changed.
	 * <p/>
	 *
	 * @param newParam The new depth parameter.
	 */
	@Override
	public void onParameterChange(ParameterValue newParam)
		{
		try
			{
			// The numbered handlers map to separate fields: 1 is bed depth, 2 is bed width, 3 is
			// the active factor, 4 is the temperature average. The passed value is not read by any
			// of them.
			this.target.refreshBedDepth();
			}
		catch (NullPointerException exc)
			{
			}
		} // onParameterChange

	/**
	 * The bed width has changed.
	 * <p/>
	 *
	 * @param newParam The new width parameter.
	 */
	@Override
	public void onParameterChange2(ParameterValue newParam)
		{
		try
			{
			this.target.refreshBedWidth();
			}
		catch (NullPointerException exc)
			{
			}
		} // onParameterChange2

	/**
	 * The active factor coefficient has changed.
	 * <p/>
	 *
	 * @param newParam The new active factor parameter.
	 */
	@Override
	public void onParameterChange3(ParameterValue newParam)
		{
		try
			{
			this.target.refreshActiveFactor();
			}
		catch (NullPointerException exc)
			{
			}
		} // onParameterChange3

	/**
	 * The temperature average has changed.
	 * <p/>
	 *
	 * @param newParam The new temperature parameter.
	 */
	@Override
	public void onParameterChange4(ParameterValue newParam)
		{
		try
			{
			this.target.refreshTempAverage();
			}
		catch (NullPointerException exc)
			{
			}
		} // onParameterChange4

	/**
	 * The temperature boundary condition has changed.
	 * <p/>
	 *
	 * @param newState The new state indicating which of the temperature boundary conditions.
	 */
	@Override
	public void onFlagChange(boolean newState)
		{
		try
			{
			// The method is synchronized before the visibility update. If the first call throws
			// NullPointerException, the second is skipped as well.
			target.syncTemperatureMethod(false);
			target.updateVisibleComponents(false);
			}
		catch (NullPointerException exc)
			{
			}
		} // onFlagChange

	/**
	 * The temperature gage has changed.
	 * <p/>
	 *
	 * @param newName The name of the new temperature gage.
	 */
	@Override
	public void onNameChange(String newName)
		{
		try
			{
			// newName is not read. The panel resynchronizes the gage choice through its own
			// method.
			target.syncTemperatureGage(false);
			}
		catch (NullPointerException exc)
			{
			}
		} // onNameChange

	/**
	 * The deposition limit method has changed.
	 * <p/>
	 *
	 * @param newValue The new method.
	 */
	@Override
	public void onMonitorChange(DepositionLimitMethod newValue)
		{
		try
			{
			// onMonitorChange carries the deposition limit method and onOutputChange the erosion
			// limit method. Neither reads the new value.
			target.syncDepositionLimit(false);
			}
		catch (NullPointerException exc)
			{
			}
		} // onMonitorChange

	/**
	 * The erosion limit method has changed.
	 * <p/>
	 *
	 * @param newValue The new method.
	 */
	@Override
	public void onOutputChange(ErosionMethod newValue)
		{
		try
			{
			target.syncErosionLimit(false);
			}
		catch (NullPointerException exc)
			{
			}
		} // onOutputChange

	} // BasinStateListener2
