/*
 * Runnable that, unless the form is disposed, enables or disables the form's editing controls.
 * Without save permission every control listed is disabled. With it, the common text fields and
 * buttons are enabled, and the remaining controls depend on the form's paired data type and on the
 * entry type currently shown in entryTypeCombo.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.PairedDataType;

class ParameterControlsUpdater
    implements Runnable
{
    final ParameterForm panel;
    //
    ParameterControlsUpdater(ParameterForm panel) {
        this.panel = panel;
    }
    @Override
    public void run() {
        if (panel.disposed)
            return;
        //
        // When saving is not permitted, all editing controls
        // are disabled.
        //
        if (!panel.context.savePermitted()) {
            panel.descriptionField.setEnabled(false);
            panel.openEditorButton.setEnabled(false);
            panel.entryTypeCombo.setEnabled(false);
            panel.dssFileField.setEnabled(false);
            panel.dssFileButton.setEnabled(false);
            panel.dssPathField.setEnabled(false);
            panel.dssPathButton.setEnabled(false);
            panel.unitsCombo.setEnabled(false);
            panel.intervalCombo.setEnabled(false);
            panel.durationCombo.setEnabled(false);
            panel.categoryCombo.setEnabled(false);
            panel.methodCombo.setEnabled(false);
            panel.parameterCombo.setEnabled(false);
        }
        else {
            panel.descriptionField.setEnabled(true);
            panel.openEditorButton.setEnabled(true);
            panel.entryTypeCombo.setEnabled(true);
            panel.dssFileField.setEnabled(true);
            panel.dssFileButton.setEnabled(true);
            panel.dssPathField.setEnabled(true);
            // dssPathButton is not enabled directly in this branch; the form's updateDssButtons()
            // is called after the plain enables.
            panel.updateDssButtons();
            String selEntryType = (String)panel.entryTypeCombo.getSelectedItem();
            // Only the two parameter-value types enable the category, method and parameter combos;
            // other types leave those combos in their previous state, and non-UHG types do the
            // same with the interval and duration combos.
            if (panel.dataType.equals(PairedDataType.PARAMETER_VALUE) || 
                panel.dataType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
                panel.categoryCombo.setEnabled(true);
                panel.methodCombo.setEnabled(true);
                panel.parameterCombo.setEnabled(true);
                // Units need at least one item and data not set to use external DSS, so an empty
                // units combo stays disabled.
                panel.unitsCombo.setEnabled(panel.unitsCombo.getItemCount() > 0 && !panel.data.isUseExternalDss());
            }
            else if (panel.dataType.equals(PairedDataType.UHG_TABLE)) {
                // For UHG tables an External entry type locks units and interval but still leaves
                // duration editable.
                if (selEntryType.compareTo(Messages.getText("PD_EntryType_External")) == 0) {
                    panel.unitsCombo.setEnabled(false);
                    panel.intervalCombo.setEnabled(false);
                    panel.durationCombo.setEnabled(true);
                }
                else {
                    panel.unitsCombo.setEnabled(true);
                    panel.intervalCombo.setEnabled(true);
                    panel.durationCombo.setEnabled(true);
                }
            }
            else {
                // Types other than parameter values and UHG tables only toggle units, which are
                // disabled for External entries.
                if (selEntryType.compareTo(Messages.getText("PD_EntryType_External")) == 0) {
                    panel.unitsCombo.setEnabled(false);
                }
                else {
                    panel.unitsCombo.setEnabled(true);
                }
            }
        }
    }
}
