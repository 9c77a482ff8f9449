package hms.model.analysis;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Watches for add/remove under model basin elements
 */
class ElementWatcher extends BasinListenerAdapter3
{
    /**
     * Containing object
     */
    final DepthAreaAnalysis owner;
    /**
     * This is cleared on dispose, so callbacks after dispose would dereference null.
     */
    private DepthAreaAnalysis listener;

    /**
     * Constructs an ElementWatcher
     *
     * @param container Containing object
     * @param basin     Basin this class listens to
     * @param listener  Listener
     */
    public ElementWatcher(DepthAreaAnalysis container,
                          BasinModel2 basin, DepthAreaAnalysis listener)
    {
        super(basin);
        this.owner = container;
        this.listener = listener;
    }

    /**
     * Disposes the watcher
     */
    public void dispose()
    {
        super.detach();
        listener = null;
    }

    /**
     * @param e Added element
     */
    @Override
    public void onElementAdded(BasinElement2 e)
    {
        // Both callbacks pass the basin and element names, so the listener can match points by
        // part.
        listener.setAllPointsPart(super.getName(), e.getName());
    }

    /**
     * @param e Removed element
     */
    @Override
    public void onElementRemoved(BasinElement2 e)
    {
        listener.removePointsWithPart(getName(), e.getName());
    }

    /**
     * @param oldName Element's old name
     * @param newName Element's new name
     */
    @Override
    public void onNamedEvent(String oldName, String newName)
    {
        listener.updatePointPaths(getName(), oldName, newName);
    }
}
