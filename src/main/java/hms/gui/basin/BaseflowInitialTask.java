package hms.gui.basin;

/**
 * Shows one layer's initial baseflow value in the linear reservoir panel on the event thread.
 */
class BaseflowInitialTask
	implements java.lang.Runnable
{
	final LinearReservoirPanel panel;
	final int layerId;

    BaseflowInitialTask( LinearReservoirPanel panel, int layerId )
    {
        this.panel = panel;
        this.layerId = layerId;
    }

    public void run()
    {
        if ( this.panel.disposed )
            return;
        this.panel.updateBaseflowInitial( this.layerId, true );
    }
}
