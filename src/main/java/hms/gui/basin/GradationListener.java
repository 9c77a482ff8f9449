package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.FischerSedimentRouter;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.RouterListener;

/**
 * Refreshes the deposition panel when the dispersion or travel time
 * values of a grain class change.
 */

class GradationListener extends RouterListener
{
	/**
	 * Cleared by detach. Any event arriving after that throws inside the try and is dropped by the
	 * empty catch, so the panel is never touched again.
	 */
	private DepositionPanel target;

	/**
	 * Create a listener for dispersion and travel time events of the router.
	 */
	public GradationListener(DepositionPanel dadWindow,
	                         DepositionPanel targetWindow,
	                         FischerSedimentRouter targetRouter)
		{
		// Only targetWindow is kept. dadWindow is accepted but not stored.
		super(targetRouter);
		this.target = targetWindow;
		}

	/**
	 * Detach from the router and disconnect from the target window.
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.target = null;
		}

	/**
	 * One of the dispersion values has changed.
	 * <p/>
	 *
	 * @param grain    The grain class associated with the dispersion value.
	 * @param newValue The new dispersion value.
	 */
	@Override
	public void onDispersionChanged(GrainType grain,
	                                ParameterValue newValue)
		{
		try
			{
			// Each grain class maps to its own refresh method. A class not listed falls to default
			// and refreshes nothing. A null grain throws in the switch and ends in the catch.
			// newValue is not read.
			switch (grain)
			{
				case CLAY:
					this.target.refreshClayDispersion();
					break;
				case SILT:
					this.target.refreshSiltDispersion();
					break;
				case SAND:
					this.target.refreshSandDispersion();
					break;
				case GRAVEL:
					this.target.refreshGravelDispersion();
					break;
				case COBBLE:
					this.target.refreshCobbleDispersion();
					break;
				case BOULDER:
					this.target.refreshBoulderDispersion();
					break;
				default:
					break;
			}
			}
		catch (NullPointerException exc)
			{
			}
		} // onDispersionChanged

	/**
	 * One of the travel time values has changed.
	 * <p/>
	 *
	 * @param grain    The grain class associated with the travel time value.
	 * @param newValue The new travel time value.
	 */
	@Override
	public void onTravelTimeChanged(GrainType grain,
	                                ParameterValue newValue)
		{
		try
			{
			// This is the same grain-to-method mapping as for dispersion, but for the travel time
			// fields. newValue is not read.
			switch (grain)
			{
				case CLAY:
					this.target.refreshClayTravel();
					break;
				case SILT:
					this.target.refreshSiltTravel();
					break;
				case SAND:
					this.target.refreshSandTravel();
					break;
				case GRAVEL:
					this.target.refreshGravelTravel();
					break;
				case COBBLE:
					this.target.refreshCobbleTravel();
					break;
				case BOULDER:
					this.target.refreshBoulderTravel();
					break;
				default:
					break;
			}
			}
		catch (NullPointerException exc)
			{
			}
		} // onTravelTimeChanged

	} // GradationListener
