/*
 * Component listener that has the editor frame save its state on every resize and move; showing
 * and hiding the frame are ignored.
 */
package hms.gui.basin.table;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class LayoutListener implements ComponentListener {

    final ElementEditorFrame owner;

    LayoutListener(ElementEditorFrame owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.saveState();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        owner.saveState();
    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }
}
