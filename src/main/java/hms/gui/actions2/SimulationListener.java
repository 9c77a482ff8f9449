/*
 * Refreshes the main frame's terrain when the terrain handle reports a change or a load. Release
 * clears the view, so callbacks after it throw NullPointerException, which both handlers drop.
 */
package hms.gui.actions2;

import hms.geo.MathUtil;
import hms.geo.TerrainHandle;

class SimulationListener extends TerrainHandle {
    private MainFrame view;

    SimulationListener(MainFrame view, MathUtil model)
    {
        super(model);
        this.view = view;
    }

    @Override
    public void release()
    {
        super.release();
        this.view = null;
    }

    @Override
    public void onChanged()
    {
        try
        {
            // Changes and loads take the same single terrain refresh.
            this.view.refreshTerrain();
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

    @Override
    public void onLoaded()
    {
        try
        {
            this.view.refreshTerrain();
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

}
