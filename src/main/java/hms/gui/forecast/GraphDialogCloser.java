/*
 * Runs on the event thread via scheduleClose: hides the dialog, unregisters or detaches its three
 * listeners, drops model references, releases the basin, then disposes the window.
 */
package hms.gui.forecast;

class GraphDialogCloser implements Runnable
{
    final GraphDialog dialog;

    GraphDialogCloser(GraphDialog dialog)
    {
	this.dialog = dialog;
    }

    public void run()
    {
	// After dispose the dialog is no longer visible, so a second queued close does nothing and
	// release() runs once.
	if (dialog.isVisible())
	{
	    dialog.setVisible(false);
	    
	    // unregister the listeners
	    if (dialog.basinListener != null)
	    {
		dialog.basinListener.unregister();
		dialog.basinListener = null;
	    }
	    if (dialog.elementListener != null)
	    {
		dialog.elementListener.unregister();
		dialog.elementListener = null;
	    }
	    if (dialog.seriesListener != null)
	    {
		dialog.seriesListener.detach();
		dialog.seriesListener = null;
	    }
	    dialog.element = null;
	    dialog.basinData = null;
	    dialog.basin.release();
	    dialog.basin = null;
	    
	    // finally, get rid of the dialog
	    dialog.dispose();
	}
    }
}
