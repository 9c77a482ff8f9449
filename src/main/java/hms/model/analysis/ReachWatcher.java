package hms.model.analysis;

import hms.model.basin.ElementListener;
import hms.model.basin.ElementRegistry;

/**
 * Listens for element modifications under a model reach
 */
class ReachWatcher extends ElementListener
{
    /**
     * Containing object
     */
    final DepthAreaAnalysis owner;
    /**
     * This is cleared on detach; the callbacks below catch the resulting null dereference and
     * ignore late events.
     */
    private DepthAreaAnalysis target;

    /**
     * Constructs a ReachWatcher
     *
     * @param container Containing object
     * @param reaches   Reaches this class listens to
     * @param t         Target to notify to fix changes
     * @see hms.model.basin.ElementListener
     */
    public ReachWatcher(DepthAreaAnalysis container,
                        ElementRegistry reaches, DepthAreaAnalysis t)
    {
        super(reaches);
        this.owner = container;
        this.target = t;
    }

    /**
     * Detaches the watcher and
     * Clears the target
     */
    @Override
    public void detach()
    {
        super.detach();
        target = null;
    }

    /**
     * Called when the reach elements are reordered
     */
    @Override
    public void onReordered()
    {
        try
        {
            // Reordering resets point data for this watcher's name.
            target.resetPointData(super.getName());
        }
        catch (NullPointerException e) {}
    }

    /**
     * Called when elements are moved
     *
     * @param srcStart  first source position
     * @param srcEnd    last source position
     * @param destStart first destination position
     */
    @Override
    public void onElementsMoved(int srcStart, int srcEnd, int destStart)
    {
        try
        {
            // Any move resets all point data for the name, so the positions are not used.
            target.resetPointData(super.getName());
        }
        catch (NullPointerException e) {}
    }
}
