/*
 * A JViewport that reports twice its default preferred height; each tab's scroll pane uses it as
 * the column header, so headers get double the room.
 */
package hms.gui.basin.table;

import java.awt.Dimension;

import javax.swing.JViewport;

class HeightDoubledViewport extends JViewport {

    final TabbedModelPanel tabs;

    HeightDoubledViewport(TabbedModelPanel tabs) {
        super();
        this.tabs = tabs;
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();
        // Example: a default preferred height of 20 becomes 40.
        d.height = (int) (d.getHeight() * 2);
        return d;
    }
}
