/*
 * Forwards forecast events to a parameter editor panel. Each category's method change calls that
 * category's reload on the panel. Element events test two flags independently: a no zone
 * adjustment record spreads its parameter to the zone's subbasins, an override record updates the
 * element row, and a record with both flags does both. After dispose the panel reference is null
 * and every event is ignored.
 */
package hms.gui.forecast;

import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;

/**
 * Passes the forecast's changes to the parameter editor: a new method of a category reloads that
 * category's zones; zone records (no zone adjustment flag) spread to the subbasins of the zone and
 * element records (override flag) update the element's row.
 */
class ParamEditorDataHandler extends NoOpRunListener
{
	/**
	 * Target of every forwarded event; dispose clears it, so each handler checks it for null
	 * first.
	 */
	private ParamEditorPanel panel;
	final ParamEditorPanel owner;

	ParamEditorDataHandler(ParamEditorPanel owner, ParamEditorPanel panel, Forecast forecast)
	{
		super(forecast);
		this.owner = owner;
		this.panel = panel;
	}

	void dispose()
	{
		// Detaching first stops new events before the panel reference is dropped.
		detach();
		panel = null;
	}

	@Override
	public void onLossMethodChanged(String arg)
	{
		if (panel != null) panel.onLossRateChanged();
	}

	@Override
	public void onTransformMethodChanged(String arg)
	{
		if (panel != null) panel.onTransformChanged();
	}

	@Override
	public void onBaseflowMethodChanged(String arg)
	{
		if (panel != null) panel.onBaseflowChanged();
	}

	@Override
	public void onRoutingMethodChanged(String arg)
	{
		if (panel != null) panel.onChannelRouteChanged();
	}

	@Override
	public void onSnowMethodChanged(String arg)
	{
		if (panel != null) panel.onSnowChanged();
	}

	@Override
	public void onElementAdded(ElementBase node)
	{
		if (panel == null) return;
		// The two tests are separate ifs, so a node with neither flag causes no call.
		if (node.getNoZoneAdjustment()) panel.propagateSubbasinValues(node.getLabel(), node.getParameter());
		if (node.isOverrideZoneAdjustment()) panel.onParamAdded(node.getLabel(), node.getParameter());
	}

	@Override
	public void onElementUpdated(ElementBase node)
	{
		if (panel == null) return;
		if (node.getNoZoneAdjustment()) panel.propagateSubbasinValues(node.getLabel(), node.getParameter());
		if (node.isOverrideZoneAdjustment()) panel.onValueChanged(node.getLabel(), node.getParameter());
	}

	@Override
	public void onElementChanged(ElementBase node)
	{
		if (panel == null) return;
		// A changed element only touches override rows; zone records are not spread here.
		if (node.isOverrideZoneAdjustment()) panel.onParamUpdated(node.getLabel(), node.getParameter());
	}

	@Override
	public void onElementRemoved(ElementBase node)
	{
		if (panel == null) return;
		// A removed zone record also spreads to the subbasins, and a removed override updates the
		// row through onOverrideChanged.
		if (node.getNoZoneAdjustment()) panel.propagateSubbasinValues(node.getLabel(), node.getParameter());
		if (node.isOverrideZoneAdjustment()) panel.onOverrideChanged(node.getLabel(), node.getParameter());
	}
}
