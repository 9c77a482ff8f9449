/*
 * Gives a scroll pane's column header viewport twice the height Swing would otherwise prefer, so
 * the header area has extra room.
 */
package hms.gui.basin2.rename;

import java.awt.Dimension;

import javax.swing.JViewport;

@SuppressWarnings("serial")
class ColumnHeaderViewport extends JViewport {

    final RenameTablePanel panel;

    ColumnHeaderViewport(RenameTablePanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public Dimension getPreferredSize() {
        // Double the height of the header
        Dimension d = super.getPreferredSize();
        // The cast truncates toward zero; a preferred height of 21 becomes 42.
        d.height = (int) (d.getHeight() * 2);
        return d;
    }

}
