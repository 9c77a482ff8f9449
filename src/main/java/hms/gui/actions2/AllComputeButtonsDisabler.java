package hms.gui.actions2;

/**
 * Disables the forecast compute menus and menu items in main frame.
 */
class AllComputeButtonsDisabler implements Runnable {

    //Fields
    final MainFrame frame;


     AllComputeButtonsDisabler(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the forecast menus and items.
     */
    @Override
    public void run() {

        // Only the forecast menus and their items are disabled here; the run, trial and Monte
        // Carlo items keep their current state. Unlike ForecastButtonUpdater, the menus themselves
        // are disabled too.
        frame.forecastBaseflowItem.setEnabled(false);
        frame.forecastRouteItem.setEnabled(false);
        frame.forecastMenu.setEnabled(false);

        frame.forecastEditItem.setEnabled(false);
        frame.forecastPropertiesItem.setEnabled(false);
        frame.forecastEditMenu.setEnabled(false);

        frame.forecastEntriesItem.setEnabled(false);
        frame.forecastRunItem.setEnabled(false);

    }

} // end AllComputeButtonsDisabler runnable
