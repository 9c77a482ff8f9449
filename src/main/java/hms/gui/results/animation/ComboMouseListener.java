package hms.gui.results.animation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Brings the variable list up to date when the user presses on the combo box, before its list
 * opens.
 */
class ComboMouseListener extends MouseAdapter {
    final AnimationToolbar owner;

    ComboMouseListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (owner.variableComboBox.isEnabled()) {
            owner.refreshVariableList();
        }
    }
}
