/*
 * Forwards each internal-frame closing event it receives to closeAndDispose on the ResultsFrame2
 * passed to its constructor.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class OwnerFrameCloseListener extends InternalFrameAdapter
{
    final ResultsFrame2 owner;

    OwnerFrameCloseListener(ResultsFrame2 viewer)
    {
        this.owner = viewer;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent event)
    {
        owner.closeAndDispose();
    }
}
