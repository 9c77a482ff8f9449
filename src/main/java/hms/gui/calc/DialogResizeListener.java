/*
 * Component listener that calls the owning calculator dialog's saveState on every resize and every
 * move, so each change of size or position is passed on as it happens.
 */
package hms.gui.calc;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogResizeListener extends ComponentAdapter {

    final ExpressionCalculatorDialog owner;

    DialogResizeListener(ExpressionCalculatorDialog owner){
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        owner.saveState();
    }

    @Override
    public void componentMoved(ComponentEvent event) {
        owner.saveState();
    }
}
