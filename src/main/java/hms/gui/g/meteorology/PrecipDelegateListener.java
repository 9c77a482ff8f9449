package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.windspeed.GridWindSource;
import hms.model.met.windspeed.WindGridListener;

/**
 * Listener that refreshes the base settings of a {@link ProfilePanel} when its
 * model changes.
 */
class PrecipDelegateListener extends WindGridListener {
    /**
     * The panel whose shift settings row is refreshed. Each callback ignores its argument and
     * re-reads the values from the model.
     */
    final ProfilePanel basePanel;

    PrecipDelegateListener(final ProfilePanel par, final GridWindSource grid) {
        super(grid);
        basePanel = par;
    }

    @Override
    public void setGridName(final String title) {
        // A title change only refreshes the data name row. The shift row is left alone.
        basePanel.basePanel.refreshDataName();
    }

    @Override
    public void setInterpolation(final TimeShiftMethod data) {
        basePanel.basePanel.refreshShift();
    }
}
