package hms.gui.gridimport;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the grid import dialog geometry in sync.
 */
class DialogResizeListener extends ComponentAdapter {

    /**
     * Parent view reference.
     */
    final GridImportDialog dialog;

    /**
     * Constructs a DialogResizeListener object on a parent view.
     */
    DialogResizeListener(GridImportDialog dialog) {
        super();
        // Moves and resizes both store the full bounds, so the saved location and size stay
        // current after either change.
        this.dialog = dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // Save bounds every time the dialog is resized
        this.dialog.saveState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentMoved(ComponentEvent e) {
        // Save bounds every time the dialog is repositioned
        this.dialog.saveState();
    }

}
