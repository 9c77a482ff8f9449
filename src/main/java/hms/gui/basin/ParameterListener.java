package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Catches name changed events of a gradation curve and resynchronizes
 * the initial gradation curve in the deposition panel.
 */

class ParameterListener extends GradationCurveObserver
{
	/**
	 * Cleared by detach. Later curve events then end in the empty catch.
	 */
	private DepositionPanel target;

	/**
	 * Create a listener for gradation curve events.
	 */
	public ParameterListener(DepositionPanel dadWindow,
	                         DepositionPanel targetWindow,
	                         GradationCurve params)
		{
		super(params);
		this.target = targetWindow;
		}

	/**
	 * Detach from the curve and drop the target panel.
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.target = null;
		}

	/**
	 * The name of the curve has changed.
	 * <p/>
	 *
	 * @param curveName The new name of the curve.
	 */
	@Override
	public void onCurveNameChanged(String curveName)
		{
		try
			{
			// curveName is not passed on. syncInitGradeCurve takes only the flag, and it reads no
			// argument from the event.
			this.target.syncInitGradeCurve(false);
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onCurveNameChanged

	} // ParameterListener
