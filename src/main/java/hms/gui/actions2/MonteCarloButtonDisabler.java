package hms.gui.actions2;

/**
 * Disables the monte carlo compute menu item in main frame.
 */
class MonteCarloButtonDisabler implements Runnable {


    // Fields
    final MainFrame frame;


     MonteCarloButtonDisabler(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the compute monte carlo item.
     */
    @Override
    public void run() {

        // Turns the Monte Carlo item off without checking any compute state.
        frame.monteCarloItem.setEnabled(false);

    }

} // end MonteCarloButtonDisabler class
