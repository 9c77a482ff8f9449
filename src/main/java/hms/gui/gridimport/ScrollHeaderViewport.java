package hms.gui.gridimport;

import java.awt.Dimension;

import javax.swing.JViewport;

/**
 * ScrollHeaderViewport
 * Defines a JViewport to set as the scroll pane's column header.
 */
class ScrollHeaderViewport extends JViewport {

    /**
     * Parent view reference.
     */
    final GridImportDialog dialog;

    /**
     * Constructs a ScrollHeaderViewport object for a parent view.
     */
    ScrollHeaderViewport(GridImportDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Gets the preferred size of the column header viewport. Will scale the
     * preferred height of the super class by 2x.
     *
     * @return {@link Dimension} of the column header viewport.
     */
    @Override
    public Dimension getPreferredSize() {
        // Example: a header that prefers 20 pixels gets 40, enough for two lines of header text.
        Dimension d = super.getPreferredSize();
        d.height *= 2;
        return d;
    }
}
