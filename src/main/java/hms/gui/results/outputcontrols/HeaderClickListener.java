/*
 * Turns a click on header column 0 into a programmatic click on the select-all checkbox, which
 * toggles it and fires its item listeners.
 */
package hms.gui.results.outputcontrols;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderClickListener extends MouseAdapter {
    final SelectAllHeaderRenderer renderer;

    HeaderClickListener(SelectAllHeaderRenderer renderer) {
        this.renderer=renderer;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int col = renderer.header.columnAtPoint(e.getPoint());
        if (col == 0) {
            renderer.checkBox.doClick();
        }
    }
}
