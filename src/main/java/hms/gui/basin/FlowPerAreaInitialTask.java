package hms.gui.basin;

/**
 * Shows one layer's initial flow-per-area value in the linear reservoir panel on the event thread.
 */
class FlowPerAreaInitialTask
	implements java.lang.Runnable
{
	final LinearReservoirPanel panel;
	final int layerId;

    FlowPerAreaInitialTask( LinearReservoirPanel panel, int layerId )
    {
        this.panel = panel;
        this.layerId = layerId;
    }

    public void run()
    {
        if ( this.panel.disposed )
            return;
        this.panel.updateFlowPerAreaInitial( this.layerId, true );
    }
}
