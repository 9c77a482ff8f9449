package hms.gui.actions2;

/**
 * Disables the compute run menu item in the main frame.
 */
class RunButtonDisabler implements Runnable {

    //Fields
    final MainFrame frame;


    RunButtonDisabler(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the compute run item.
     */
    @Override
    public void run() {

        // Turns the run item off without checking project, selection or compute state.
        frame.runItem.setEnabled(false);


    }

} // end RunButtonDisabler runnable
