/*
 * Refreshes the main frame's terrain when the basin extent reports terrain, coordinate system or
 * break point changes. A completed terrain change also rebuilds basin caches and then links, after
 * the terrain. Each handler catches NullPointerException, including the one raised after detach
 * clears the view, and logs it at SEVERE instead of letting it reach the extent.
 */
package hms.gui.actions2;

import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinInfo;
import hms.model.basin.layer.BasinStoreListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class RunListener extends BasinStoreListener {

	/**
	 * Shared by all instances; the message supplier is evaluated only when SEVERE is loggable.
	 */
	private static Logger logger = Logger.getLogger(RunListener.class.getName());
    private MainFrame view;

    RunListener(MainFrame view, BasinExtent model) {
        super(model);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    @Override
    public void afterTerrainChange() {
        try
        {
            this.view.refreshTerrain();
            this.view.refreshBasinCaches();
            this.view.refreshLinks();
        }
        catch ( NullPointerException e )
        {
        	// Passing the exception as the thrown argument keeps its stack trace in the log
        	// record.
        	logger.log(Level.SEVERE, e, e::getMessage);

        }
    }

    @Override
    public void onCoordinateSystemChanged(String oldValue)
    {
        try
        {
            this.view.refreshTerrain();
        }
        catch ( NullPointerException e )
        {
        	logger.log(Level.SEVERE, e, e::getMessage);

        }
    }

    @Override
    public void onTerrainChanged(String oldValue)
    {
        try
        {
            this.view.refreshTerrain();
        }
        catch ( NullPointerException e )
        {
        	logger.log(Level.SEVERE, e, e::getMessage);

        }
    }

    @Override
    public void onBreakPointAdded(BasinInfo value)
    {
        try
        {
            this.view.refreshTerrain();
        }
        catch ( NullPointerException e )
        {
        	logger.log(Level.SEVERE, e, e::getMessage);

        }
    }

    @Override
    public void onBreakPointRemoved(BasinInfo oldValue)
    {
        try
        {
            this.view.refreshTerrain();
        }
        catch ( NullPointerException e )
        {
        	logger.log(Level.SEVERE, e, e::getMessage);

        }
    }
}
