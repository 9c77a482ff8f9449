package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.met.radiation.shortwave.HargreavesMethod;
import hms.model.met.radiation.shortwave.NullShortwaveController;

class RadiationGridListener
	extends NullShortwaveController
{
    final HargreavesPanel owner;
    private HargreavesPanel listenerOwner;

    public RadiationGridListener(HargreavesPanel owner, HargreavesPanel listenerOwner,
                                 HargreavesMethod radiationController)
    {
        super(radiationController);
        this.owner = owner;
        this.listenerOwner = listenerOwner;
    }

    @Override
    public void detach()
    {
        super.detach();
        // After release, listenerOwner is null. The callbacks below then throw
        // NullPointerException inside their try blocks and do nothing.
        listenerOwner = null;
    }

    /**
     * Repopulates the owning panel's grid list.
     */
    @Override
    public void handleDataset(CoordinateValue newLoc)
    {
        try
        {
            // A dataset change repopulates the list directly, while a parameter event goes through
            // refreshGridList.
            listenerOwner.refreshCoordinates();
        }
        catch(NullPointerException npe)
        {}
    }  // end handleDataset()

    /**
     * Handles an event from the radiation method involved in this listener.
     *
     * @param newEvent Fires a refresh of the grid list
     */
    @Override
    public void handleEvent(ParameterValue newEvent)
    {
        try
        {
            listenerOwner.refreshCoefficient();
        }
        catch(NullPointerException npe)
        {}
    }  // end handleEvent()
}
