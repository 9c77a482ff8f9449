/*
 * Column header viewport that reports twice its normal preferred height, for example 18 pixels
 * becoming 36, leaving room for the two-line area header.
 */
package hms.gui.inventory;

import java.awt.Dimension;

import javax.swing.JViewport;

class InventoryColumnHeader extends JViewport {
    final InventoryFrame frame;

    InventoryColumnHeader(InventoryFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.height = (int) (d.getHeight() * 2.0);
        return d;
    }
}
