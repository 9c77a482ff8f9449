package hms.gui.explorer;

import hms.model.basin.ElementListener;
import hms.model.basin.ElementRegistry;

/**
 * This is a listener on the changes of element definitions.
 */
class ExplorerBasinDataListener extends ElementListener
{
    /** The JTree that is updated based on added and removed element entries. */
    private ExplorerPanel explorer;
    
    /**
     * Constructor, registers for element changes.
     *
     * @param data Basin element data registry
     * @param explorer Project explorer tree
     */
    ExplorerBasinDataListener(ElementRegistry data, ExplorerPanel explorer)
    {
        super(data);    
        this.explorer = explorer;
    }
    
    /**
     * Detaches the listener and releases the explorer.
     */
    @Override
    public void detach()
    {
        super.detach();
    
        // Once this is null, onReordered and onElementsMoved end in a caught NullPointerException
        // and do nothing.
        this.explorer = null;
    }
    
    /**
     * Called when the element order changes.
     */
    @Override
    public void onReordered()
    {
        try
        {
        
            explorer.refreshBasinChildrenLater(getName());
        }
        catch (NullPointerException npe)
        {
        }
    }
    
    /**
     * Called when elements are reordered.
     *
     * @param begin Lowest element index that changed.
     * @param end Highest element index that changed.
     * @param id Id passed along with the move.
     */
    @Override
    public void onElementsMoved(int begin, int end, int id)
    {
        try
        {
        
            // The begin, end and id values are passed on unchanged, with no check that begin <=
            // end.
            explorer.moveNodesLater(getName(), begin, end, id);
        }
        catch (NullPointerException npe)
        {
        }
    }
}
