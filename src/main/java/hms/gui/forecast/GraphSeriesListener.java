package hms.gui.forecast;

import hms.gui.results.DataDisplayInfo;
import hms.model.basin.DataDisplayListener;
import hms.model.basin.DataDisplayManager;

class GraphSeriesListener extends DataDisplayListener
{
    private GraphDialog owner;
    final GraphDialog outer;

    public GraphSeriesListener(GraphDialog owner, GraphDialog owningDialog,
			 DataDisplayManager model)
    {
	super(model);
	this.outer = owner;
	this.owner = owningDialog;
    }

    /**
     * Unregisters its listener.
     */
    @Override
    public void detach()
    {
	super.detach();
	// A late add or remove after detach reaches a null owner and is ignored.
	this.owner = null;
    }

    /****************************
     * Element Listener Support *
     ****************************/
    
    /**
     * Refreshes the owner's table when a display info is added.
     */
    @Override
    public void onAdded(DataDisplayInfo element)
    {
	try
	{
	    // The whole table is resynchronized rather than a single row being added.
	    this.owner.refreshTable();
	}
	catch (NullPointerException npe)
	{
	    // owner may already be released
	}
    }

    /**
     * Refreshes the owner's table when a display info is removed.
     */
    @Override
    public void onRemoved(DataDisplayInfo element)
    {
	try
	{
	    // Removals from unselect_graph_time_series update the table through this path.
	    this.owner.refreshTable();
	}
	catch (NullPointerException npe)
	{
	    // owner may already be released
	}
    }
}
