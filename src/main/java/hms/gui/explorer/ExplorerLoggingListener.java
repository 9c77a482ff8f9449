package hms.gui.explorer;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener2;
import hms.model.ensemble.EnsembleManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens on analysis added/ removed and renames to remove/ rebuild nodes
 */
public class ExplorerLoggingListener extends EnsembleListener2
{
    /**
     * Unlike the other explorer listeners, this one logs a caught NullPointerException instead of
     * dropping it silently.
     */
    private static final Logger log = Logger.getLogger(ExplorerLoggingListener.class.getName());

    /** The JTree that is updated based on added and removed analyses. */
    private ExplorerPanel explorer;
    
    public ExplorerLoggingListener(EnsembleManager ensembleManager, 
                                   ExplorerPanel explorer)
    {
        super(ensembleManager);
        this.explorer = explorer;
    }
    
    /** 
     * Detaches the listener and releases the explorer.
     */
    @Override
    public void detach()
    {
        super.detach();
        // Events that arrive after detach now log a SEVERE entry instead of updating the tree.
        explorer = null;
    }    

    /**
     * Called when a analysis is added
     *
     * @param ensembleData The added analysis
     */
    @Override public void onEnsembleAdded(EnsembleAnalysis ensembleData)
    {
        try
        {
            // If this call throws, the project node below is skipped and the failure is logged.
            explorer.addEnsembleNodeLater(ensembleData.getName());
            explorer.ensembleProjectNode(ensembleData.getName());
        }
        catch (NullPointerException npe)
        {
            // The supplier form builds the message only when SEVERE is enabled. The exception is
            // recorded with the entry.
            log.log(Level.SEVERE, npe, npe::getMessage);
        }
    }
        
    /**
     * Called when an analysis is removed.
     *
     * @param ensembleData The element that is removed.
     */
    @Override public void onEnsembleRemoving(EnsembleAnalysis ensembleData)
    {
        try
        {
            explorer.removeEnsembleNodeLater(ensembleData.getName());
            // This runs only if the tab call above returned normally.
            explorer.ensembleProjectNodeRefresh(ensembleData.getName());
        }
        catch (NullPointerException npe)
        {
            log.log(Level.SEVERE, npe, npe::getMessage);
        }
    }
        

    /**
     * Called when an element is renamed.
     * 
     * @param ensembleData The renamed element
     * @param oldName The old name of the element
     */
    @Override public void onEnsembleRenamed(EnsembleAnalysis ensembleData, String oldName)
    {
        try
        {
        
            //Tabs
            explorer.refreshEnsembleNodesLater(oldName, ensembleData.getName());
            //Tree
            explorer.refreshEnsembleDisplayLater(oldName, ensembleData.getName());
        }
        catch (NullPointerException npe)
        {
            log.log(Level.SEVERE, npe, npe::getMessage);
        }
    }
}
