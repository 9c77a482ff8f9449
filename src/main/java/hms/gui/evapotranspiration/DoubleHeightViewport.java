package hms.gui.evapotranspiration;

import java.awt.Dimension;

import javax.swing.JViewport;

/**
 * Column header viewport that reports twice its normal height.
 */
class DoubleHeightViewport extends JViewport {
final EtDialog dialog;

DoubleHeightViewport(EtDialog etDialog) {

    super();
    this.dialog = etDialog;
}

/**
 * Returns the default preferred size with its height doubled.
 *
 * @return the preferred size of the column header viewport
 */
@Override
public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // For example, a default height of 20 becomes 40.
    size.height *= 2;
    return size;
}
}
