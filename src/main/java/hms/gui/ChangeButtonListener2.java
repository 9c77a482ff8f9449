package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Change button press to the owning dialog's applySelection.
 */
class ChangeButtonListener2 implements ActionListener {

    final ErosionMethodDialogTask owner;

    ChangeButtonListener2(final ErosionMethodDialogTask owner) {
        this.owner = owner;
    }

    /**
     * Lets the dialog apply the method selected in the combo box.
     */
    @Override
    public void actionPerformed(ActionEvent action) {
        owner.dialog.applyMethod(action);
    }// end method: actionPerformed(ActionEvent)
}
