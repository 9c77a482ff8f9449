package hms.gui.explorer;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaListener;
import hms.model.analysis.DepthAreaManager;

/**
 * Listener for DepthAreaListener that adds and removes a input node
 * when a depth-area is created or destroyed.
 */
class ExplorerElementListener extends DepthAreaListener
{
       
    /** The explorer panel display */
    private ExplorerPanel explorer;
        
    /**
     * Constructor.
     *
     * @param depthAreaManager A element registry containing element data.
     */
    ExplorerElementListener(DepthAreaManager depthAreaManager, 
                          ExplorerPanel explorer)
    {
        super(depthAreaManager);
        this.explorer = explorer;
    }
    
    /**
     * Unregisters elements listener
     */
    @Override
    public void detach()
    {
        super.detach();
        // After release the explorer is null, so later events are caught as NullPointerException
        // and change nothing.
        explorer = null;
    }

    /**
     * Called when a depth-area is added.
     *
     * @param depthAreaData The added depth-area element.
     */    
    @Override
    public void analysisAdded(DepthAreaAnalysis depthAreaData)
    {
        try
        {
        
            // The order matters. If this call throws, the project node below is not added, because
            // the catch ends the whole handler.
            explorer.addDepthAreaNodeLater(depthAreaData.getName());
            explorer.depthAreaProjectNode(depthAreaData.getName());
        }
        catch (NullPointerException npe)
        {
        }
    }
    
    /**
     * Called when a depth-area is removed.
     *
     * @param depthAreaData The removed depth-area element.
     */    
    @Override
    public void analysisRemoved(DepthAreaAnalysis depthAreaData)
    {
        try
        {
        
            // A null depthAreaData or a released listener throws before either call, so neither
            // the tab nor the node is refreshed.
            explorer.removeDepthAreaNodeLater(depthAreaData.getName());
            explorer.depthAreaProjectNodeRefresh(depthAreaData.getName());
        }
        catch (NullPointerException npe)
        {
        }
    }
    
    /**
     * Called when a depth-area is renamed.
     *
     * @param depthAreaData The depth-area that was renamed
     * @param oldName The old name of the depth-area
     */    
    @Override
    public void analysisRenamed(DepthAreaAnalysis depthAreaData, String oldName)
    {
        try
        {
        
            // Both calls take the old name first and the new name second.
            explorer.refreshDepthAreaNodesLater(oldName, depthAreaData.getName());       
            // Project tree stuff
            explorer.rebuildDepthAreaNodes(oldName, depthAreaData.getName());
        }
        catch (NullPointerException npe)
        {
        }
    }
}
