/*
 * Paired data view whose only response to clearing and to changes of description, units, name or
 * unit system is to mark the diverter modified. These overrides replace the superclass behaviour
 * and do not call it. release detaches from the data and drops the diverter reference.
 */
package hms.model.basin.diverter;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

/**
 * Paired data listener for diverters
 *
 */
public class DiverterTableListener extends PairedDataView {

    private DiversionFlowEvent diverter;

    public DiverterTableListener(DiversionFlowEvent div, AnnualPatternData apd) {
        super(apd);
        diverter = div;
    }

    public DiverterTableListener(DiversionFlowEvent div, DataObserver d) {
        super(d);
        diverter = div;
    }

    public void release() {
        super.detach();
        diverter = null;
    }

    @Override
    public void clearAll() {
        diverter.markModified();
    }

    @Override
    public void setDescription(String arg) {
        diverter.markModified();
    }

    @Override
    public void setUnits(String arg) {
        diverter.markModified();
    }

    @Override
    public void setNameAndDescription(String n, String d) {
        diverter.markModified();
    }

    @Override
    public void setUnitSystem(int sys) {
        diverter.markModified();
    }
}
