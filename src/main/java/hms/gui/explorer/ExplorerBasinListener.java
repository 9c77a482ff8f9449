package hms.gui.explorer;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Listens for changes on basin element.
 */
class ExplorerBasinListener extends BasinAdapter
{
    /** The JTree that is updated based on added and removed basin entries. */
    private ExplorerPanel explorer;
        
    /**
     * Constructor, registers for basin changes.
     *
     * @param data Basin model
     * @param explorer Project explorer tree
     */
    ExplorerBasinListener(BasinModel3 data, ExplorerPanel explorer)
    {
        super(data);
        this.explorer = explorer;
    }
    
    /** 
     * Unregisters the listener and releases the explorer.
     */
    @Override
    public void unregister()
    {
        super.unregister();
        // After this the explorer is null, so any event that still arrives ends in a
        // NullPointerException that the handlers below catch, and the event is dropped.
        explorer = null;
    }
    
    /**
     * Called when the current simulation on a basin element changes.
     */
    @Override
    public void onSimulationChanged(BasinModel2 elementData) 
    {
        // The catch turns a call made after unregister() into a no-op.
        try
        {
        
            explorer.addSubbasinEntry(elementData);
        }
        catch (NullPointerException npe)
        {
        }
        
    }

    /**
     * Called when a simulation is run on a basin element.
     *
     */
    @Override
    public void onRunStarted()
    {
        try
        {
        
            explorer.removeSubbasinEntry(getBasinName());
        }
        catch (NullPointerException npe)
        {
        }    
    }
}
