/*
 * Marks the owning diverter modified whenever the watched data entry is renamed, moved to a new
 * file path or reset. dispose detaches from the entry and drops the diverter reference, so no
 * callback may arrive after it.
 */
package hms.model.basin.diverter;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Listeners for diverter data entries
 */
public class DiverterDataListener extends DataEntryListener {

    private DiversionFlowEvent diverter;

    public DiverterDataListener(DiversionFlowEvent div, DataEntry de) {
        super(de);
        diverter = div;
    }

    public void dispose() {
        super.detach();
        diverter = null;
    }

    @Override
    public void onNameChanged2(String newName) {
        diverter.markModified();
    }

    @Override
    public void onFilePathChanged(String newPath) {
        diverter.markModified();
    }

    @Override
    public void onReset() {
        diverter.markModified();
    }

}
