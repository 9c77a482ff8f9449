package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** Repopulates the cross-section combo-box list with the project's cross sections. */
class RefreshXsectListTask implements Runnable {
    final ReachEditPanel owner;
    RefreshXsectListTask(ReachEditPanel panel) {
        this.owner = panel;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        // Selection and field text are read before setModel replaces the list, so they can be
        // restored afterwards.
        String selection = (String)owner.crossSectionCombo.getSelectedItem();
        // Also the text-field content.
        String textField = owner.crossSectionCombo.getOriginalValue();
        // Sorted list of project cross section distance / elevation data sets.
        List list = ProjectDataRegistry.getPairedDataContainer().listElements(PairedDataType.DISTANCE_ELEVATION_TABLE);
        final Vector tableNames = new Vector(list.size());
        for (int i=0; i<list.size(); i++) {
            tableNames.add(((DataObserver)list.get(i)).getPatternName());
        }
        // The none entry is inserted after sorting, so it always stays at index 0 whatever the
        // collation order.
        Collections.sort(tableNames, DataUtil.getCollator());
        tableNames.add(0, Messages.getText("HMC_Xsect_None"));
        owner.crossSectionCombo.setModel(new DefaultComboBoxModel(tableNames));
        // Re-select the item which had been selected before the refresh.
        // If the item is no longer part of the list (has been removed)
        // reset the combo-box selection to "(None)".
        if (selection!=null && selection.length()>0) {
            owner.crossSectionCombo.setSelectedItem(selection);
            if (owner.crossSectionCombo.getSelectedItem()==null) {
                owner.crossSectionCombo.setSelectedItem(Messages.getText("HMC_Xsect_None"));
                owner.crossSectionCombo.setOriginalValue(Messages.getText("HMC_Xsect_None"));
            }
        } else {
            owner.crossSectionCombo.setSelectedItem(Messages.getText("HMC_Xsect_None"));
            owner.crossSectionCombo.setOriginalValue(Messages.getText("HMC_Xsect_None"));
        }
        // The saved field text is applied last, so when it was non-empty it overrides any none
        // text set above.
        if (textField!=null && textField.length()>0) {
            owner.crossSectionCombo.setOriginalValue(textField);
        }
        // Called after every refresh, whether or not the previous selection survived.
        owner.updateEnabledState(true);

    }
}
