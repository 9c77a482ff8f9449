package hms.gui.basin;

/**
 * Shows the element's layer count in the linear reservoir panel on the event thread.
 */
class LayerCountTask
	implements java.lang.Runnable
{
	final LinearReservoirPanel owner;
	final LinearReservoirPanel panel;
	final int count;

    LayerCountTask( LinearReservoirPanel owner, LinearReservoirPanel panel, int count )
    {
        this.owner = owner;
        this.panel = panel;
        this.count = count;
    }

    public void run()
    {
        if ( this.panel.disposed )
            return;
        // The immediate branch sets the spinner from the element and lays the layers out again.
        this.panel.updateLayerCount( true );
    }
}
