package hms.gui.actions2;

import hms.IconStore;
import hms.Messages;

import javax.swing.AbstractButton;

/**
 * Resets the compute none menu item and the run toolbar button
 * to their default, disabled state.
 */
class RunButtonResetter implements Runnable {

    //Fields
    final MainFrame frame;

    RunButtonResetter(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the compute none item and the run toolbar button, then updates the run state.
     */
    @Override
    public void run() {

        // The label goes back to the compute-none text, and the item is disabled below.
        frame.computeNoneItem.setText(Messages.getText("CO_ComputeNone_L"));

        frame.computeNoneItem.setEnabled(false);

        AbstractButton runToolButton = frame.getRunToolButton();
        // The default, rollover and pressed icons are reset together so no icon from another
        // compute state remains on the button.
        runToolButton.setIcon(IconStore.getIcon("TOOLBAR_Run_Default"));
        runToolButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Run_Mouse"));
        runToolButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Run_Pressed"));
        runToolButton.setToolTipText(Messages.getText("MainFrame_ComputeNone_TT"));
        runToolButton.setEnabled(false);

        // Called last, so whatever state it sets is applied on top of the defaults set here.
        frame.updateRunState();


    } // end run

} // end compute None run button resetter class
