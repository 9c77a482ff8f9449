package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.MonthlyBaseflowObserver;

/** Event listener for response to model events. */
class BasinActionListener extends MonthlyBaseflowObserver {
    private MonthlyBaseflowPanel owner;
    final MonthlyBaseflowPanel panel;

    /** Constructor. */
    public BasinActionListener(MonthlyBaseflowPanel panel, MonthlyBaseflowPanel owner,
                               MonthlyBaseflow model) {
        super(model);
        this.panel = panel;
        this.owner = owner;
    }

    /** Detaches this listener from the model. */
    @Override
    public void detach() {
        super.detach();
        // With owner cleared, any later onRateChanged call throws inside its try and is ignored.
        owner = null;
    }

    /** Invoked after the model has changed. */
    @Override
    public void onRateChanged(int month, ParameterValue value) {
        // month is zero-based, 0 for January through 11 for December; values outside 0..11 match
        // no branch and do nothing. The value argument is not read here.
        try {
            // Just call the corresponding update methods.
            if (month==0) { // January
                owner.refreshJanuary();
            } else if (month==1) { // February
                owner.refreshFebruary();
            } else if (month==2) { // March
                owner.refreshMarch();
            } else if (month==3) { // April
                owner.refreshApril();
            } else if (month==4) { // May
                owner.refreshMay();
            } else if (month==5) { // June
                owner.refreshJune();
            } else if (month==6) { // July
                owner.refreshJuly();
            } else if (month==7) { // August
                owner.refreshAugust();
            } else if (month==8) { // September
                owner.refreshSeptember();
            } else if (month==9) { // October
                owner.refreshOctober();
            } else if (month==10) { // November
                owner.refreshNovember();
            } else if (month==11) { // December
                owner.refreshDecember();
            }
        } catch (NullPointerException ex) {}
    }
}
