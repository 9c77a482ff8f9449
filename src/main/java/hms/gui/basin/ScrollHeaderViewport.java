/*
 * Column-header viewport for the frequency depth table that reports twice the default preferred
 * height; a 20-pixel header is given 40.
 */
package hms.gui.basin;

import java.awt.Dimension;

class ScrollHeaderViewport extends javax.swing.JViewport
{
    final FreqDepthsDialog owner;

    ScrollHeaderViewport(FreqDepthsDialog freqDepthsDialog)
    {
        this.owner = freqDepthsDialog;
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        d.height = (int)(d.getHeight() * 2);
        return d;
    }
}
