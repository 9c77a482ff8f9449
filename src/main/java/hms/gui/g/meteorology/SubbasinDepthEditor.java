package hms.gui.g.meteorology;

import hms.model.met.gridded.NodeListenerBase;
import hms.model.met.gridded.PrecipEvent;

/**
 * Refreshes a {@link SubbasinDepthPanel} when its {@link PrecipEvent} changes.
 */
class SubbasinDepthEditor extends NodeListenerBase
{
	final SubbasinDepthPanel panel;

	SubbasinDepthEditor(final SubbasinDepthPanel par, final PrecipEvent grid)
	{
		super(grid);
		panel = par;
	}

	@Override
	public void update()
	{
		// Any change to the event refreshes the whole row. That includes whether it is editable.
		panel.refreshDisplay();
	}
}
