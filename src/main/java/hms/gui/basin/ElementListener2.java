package hms.gui.basin;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GradeScale2;

/**
 * Updates the visible components of the deposition panel when the
 * grade scale of the element changes.
 */

class ElementListener2 extends SedimentListener
{
	/**
	 * Cleared by detach. A later scale event then ends in the empty catch.
	 */
	private DepositionPanel target;

	/**
	 * Create a listener for element parameter events.
	 */
	public ElementListener2(DepositionPanel dadWindow,
	                        DepositionPanel targetWindow,
	                        SedimentBasin targetElement)
		{
		super(targetElement);
		this.target = targetWindow;
		}

	/**
	 * Detach from the element and drop the target panel.
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.target = null;
		}

	/**
	 * The grade scale has changed.
	 * <p/>
	 *
	 * @param newScale The new scale.
	 */
	@Override
	public void onGradeScaleChanged(GradeScale2 newScale)
		{
		try
			{
			// newScale is not read. Only the visibility of the panel's components is updated.
			this.target.updateVisibleComponents(false);
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onGradeScaleChanged

	} // ElementListener2
