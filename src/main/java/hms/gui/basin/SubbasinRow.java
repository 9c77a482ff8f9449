package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.gridded.SpecifiedAveragePrecip;

/**
 * One subbasin row of the specified average panel: follows the subbasin's gage and depth and
 * shows their changes in the table. After dispose the callbacks are dropped.
 */
class SubbasinRow extends hms.model.met.gridded.SpecifiedAverageComponent {
    final SubbasinGagePanel owner;
    private SubbasinGagePanel panel;
    private final SpecifiedAveragePrecip precip;

    SubbasinRow(SubbasinGagePanel owner, SubbasinGagePanel panel, SpecifiedAveragePrecip precip) {
        super(precip);
        this.owner = owner;
        this.panel = panel;
        this.precip = precip;
    }

    SpecifiedAveragePrecip getPrecip() {
        return precip;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void onGageChanged(String gage) {
        try {
            panel.updateRow(precip.getSubbasinName(), gage);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void setTotalDepth(ParameterValue value) {
        try {
            panel.reloadTable();
        } catch (NullPointerException e) {
        } // disposed
    }
}
