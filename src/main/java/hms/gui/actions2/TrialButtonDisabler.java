package hms.gui.actions2;

/**
 * Disables the trial compute menu item in main frame.
 */
class TrialButtonDisabler implements Runnable {


    // Fields
    final MainFrame frame;


    TrialButtonDisabler(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the compute trial item.
     */
    @Override
    public void run() {

        // Turns the trial item off without checking any compute state.
        frame.trialItem.setEnabled(false);

    }

} // end TrialButtonDisabler class
