/*
 * Locks the paired-data dialog's type box to the table kind given at construction, when run. Each
 * of the twenty-four PairedDataType constants tested maps to one message key, and
 * PairedDataDialogSetup uses the same key to fill the box, so the text selected matches an item
 * added there. For a matched type the box is disabled, that item selected and the same label
 * recorded as the original value. An unmatched type leaves the box untouched and still enabled. It
 * must run after the setup has created typeCombo.
 */
package hms.gui;

import static hms.model.data.PairedDataType.*;

import hms.Messages;
import hms.model.data.PairedDataType;

class TableTypeSelector implements Runnable {
    /**
     * Must not be null, since every test calls type.equals on it.
     */
    final PairedDataType type;
    /**
     * Its typeCombo is read in every branch and is null until PairedDataDialogSetup.run has built
     * the form.
     */
    final PairedDataDialog dialog;

    TableTypeSelector(PairedDataDialog dialog, PairedDataType type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void run() {
        // The branches follow the same order as the box's items, so the branch for
        // STORAGE_OUTFLOW_TABLE selects index 0 and the last branch selects index 23.
        if (this.type.equals(STORAGE_OUTFLOW_TABLE)) {
            // Disabling the box keeps the user from choosing another kind; the box is left
            // unlocked only when no branch matches.
            this.dialog.typeCombo.setEnabled(false);
            // Selection runs before setOriginalValue, so the default always names an item that is
            // already selected.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_StorOut"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_StorOut"));
        } else if (this.type.equals(ELEVATION_STORAGE_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            // PDMD_ElevStor is item 1, directly after the storage-outflow default at index 0.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ElevStor"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ElevStor"));
        } else if (this.type.equals(ELEVATION_AREA_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ElevArea"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ElevArea"));
        } else if (this.type.equals(STAGE_FLOW_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            // The stage-flow type maps to the elevation-outflow label, item 3; the key's name
            // differs from the constant's, so this pairing is recorded only here and in the item
            // list.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ElevOut"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ElevOut"));
        } else if (this.type.equals(UHG_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_UnitHydro"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_UnitHydro"));
        } else if (this.type.equals(PERCENT_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            // PERCENT_TABLE maps to PDMD_Sgraph, item 5, another key whose name differs from its
            // constant's.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_Sgraph"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_Sgraph"));
        } else if (this.type.equals(DISTANCE_ELEVATION_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            // DISTANCE_ELEVATION_TABLE maps to PDMD_CrossSect, item 6.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_CrossSect"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_CrossSect"));
        } else if (this.type.equals(INFLOW_LAG_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_InflowLag"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_InflowLag"));
        } else if (this.type.equals(OUTFLOW_K_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_OutflowK"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_OutflowK"));
        } else if (this.type.equals(INFLOW_DIVERSION_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_InfDiv"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_InfDiv"));
        } else if (this.type.equals(ELEVATION_WIDTH_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ElevWidth"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ElevWidth"));
        } else if (this.type.equals(ELEVATION_PERIMETER_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ElevPerimeter"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ElevPerimeter"));
        } else if (this.type.equals(DIAMETER_PERCENT_TABLE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_DiamPercent"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_DiamPercent"));
        } else if (this.type.equals(AREA_REDUCTION_FACTOR)) {
            this.dialog.typeCombo.setEnabled(false);
            // AREA_REDUCTION_FACTOR maps to PDMD_AreaReduce, item 13.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_AreaReduce"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_AreaReduce"));
        } else if (this.type.equals(DURATION_PRECIP)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_DurPrecip"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_DurPrecip"));
        } else if (this.type.equals(ATI_MELTRATE)) {
            this.dialog.typeCombo.setEnabled(false);
            // ATI_MELTRATE maps to PDMD_AtiMelt, item 15, and ATI_COLDRATE below maps to item 16.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_AtiMelt"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_AtiMelt"));
        } else if (this.type.equals(ATI_COLDRATE)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_AtiCold"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_AtiCold"));
        } else if (this.type.equals(PERCENT_PATTERN)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_PercentPattern"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_PercentPattern"));
        } else if (this.type.equals(PARAMETER_VALUE_PATTERN)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ParameterPattern"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ParameterPattern"));
        } else if (this.type.equals(STORAGE_PATTERN)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_StoragePattern"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_StoragePattern"));
        } else if (this.type.equals(ELEVATION_PATTERN)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ElevationPattern"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ElevationPattern"));
        } else if (this.type.equals(DAILY_ELEVATION_PATTERN)) {
            this.dialog.typeCombo.setEnabled(false);
            // DAILY_ELEVATION_PATTERN maps to item 21, directly after the plain elevation pattern
            // at 20.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_DailyElevationPattern"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_DailyElevationPattern"));
        } else if (this.type.equals(PROBABILITY_DISTRIBUTION)) {
            this.dialog.typeCombo.setEnabled(false);
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_Probability"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_Probability"));
        } else if (this.type.equals(PARAMETER_VALUE)) {
            this.dialog.typeCombo.setEnabled(false);
            // PARAMETER_VALUE maps to the last item, index 23. No else follows, so a type outside
            // these twenty-four falls through with the box enabled and its selection unchanged.
            this.dialog.typeCombo.setSelectedItem(Messages.get("PDMD_ParameterValue"));
            this.dialog.typeCombo.setOriginalValue(Messages.get("PDMD_ParameterValue"));
        }
    }
}
