package hms.model.met;

import hec.heclib.util.HecTime;

/**
 * Listens to one MetProxy for the compute that uses its meteorologic model. Subclasses override
 * the calls they need; a newer modified time of the model reaches onTimeChanged.
 */
public class MetAdapter implements ExplorerTreeModel
{
    /** The meteorologic model watched. */
    protected MetProxy met;

    /**
     * Registers the adapter with the proxy; it stays a listener until release.
     *
     * @param metModel The proxy to watch.
     */
    public MetAdapter(MetProxy metModel)
    {
        this.met = metModel;
        this.met.addListener(this);
    }

    /**
     * Removes this adapter from the proxy's listeners.
     */
    public void release()
    {
        this.met.removeListener(this);
    }

    /**
     * Called when the model's last modified time has moved on.
     *
     * @param time The new time value
     */
    public void onTimeChanged(HecTime time) {}

    @Override
    public void modelLoaded(MetModel model) {}

    @Override
    public void modelClosing() {}

    @Override
    public void modelClosed() {}

    @Override
    public void modelModified(HecTime lastModified)
    {
        onTimeChanged(lastModified);
    }

    @Override
    public void proxyClosed() {}
}
