package hms.gui.forecast;

/**
 * Refreshes the channel routing part and the override table on the EDT.
 */
class ChannelRouteRefreshTask implements Runnable
{
	final ParamEditorPanel panel;

	ChannelRouteRefreshTask(ParamEditorPanel owner)
	{
		this.panel = owner;
	}

	@Override
	public void run()
	{
		panel.refreshChannelRoute();
		panel.refreshOverrideTable();
	}
}
