package hms.gui.basin;

import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.flowmethod.FlowGageObserver;

/**
 * For FlowGageChooserPanel.
 * Listens to a single flow gage method model.
 */

class FlowGageModelListener extends FlowGageObserver
{
	// nullified in detach() so the panel can be released
	private FlowGageChooserPanel panel;


	public FlowGageModelListener(FlowGageChooserPanel h, FlowGageChooserPanel _panel, FlowGageMethod _model)
	{
		super(_model);

		panel = _panel;
	}


	@Override
	public void detach()
	{
		super.detach();

		panel = null;
	}


	/**
	 * Selection is updated through the queued path. After detach the null panel's exception is
	 * swallowed.
	 */
	@Override
	public void onGageChanged(String _gage)
	{
		try {
			panel.syncSelection(false);
		}
		catch (NullPointerException e) {
		}
	}
}
