/*
 * Component listener that calls the frequency depth dialog's saveState each time the dialog is
 * resized or moved, so its stored size and location stay current.
 */
package hms.gui.basin;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter
{
    final FreqDepthsDialog owner;

    ResizeListener(FreqDepthsDialog freqDepthsDialog)
    {
        this.owner = freqDepthsDialog;
    }

    @Override
    public void componentResized(ComponentEvent ce) {
        owner.saveState();
    }

    @Override
    public void componentMoved(ComponentEvent ce) {
        owner.saveState();
    }
}
