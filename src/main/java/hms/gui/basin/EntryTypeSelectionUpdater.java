package hms.gui.basin;

import hms.Messages;

class EntryTypeSelectionUpdater
    implements Runnable
{
    final boolean external;
    final ParameterForm panel;
    //
    EntryTypeSelectionUpdater(ParameterForm panel, boolean external) {
        this.panel = panel;
        this.external = external;
    }
    //
    @Override
    public void run() {
        // Skipped once the form is disposed. Otherwise the combo must hold a selection, since its
        // item is compared directly.
        if (panel.disposed)
            return;
        //
        // set the value in the interface that is selected....
        if (external) {
            // set the combo and call the selection change trigger
            if (((String)panel.entryTypeCombo.getSelectedItem()).compareTo(Messages.getText("PD_EntryType_External"))!= 0)
                panel.entryTypeCombo.setSelectedItem(Messages.getText("PD_EntryType_External"));
            // The handler runs even when the item was already selected, so dependent controls are
            // refreshed either way.
            panel.entryTypeCombo.setOriginalValue(Messages.getText("PD_EntryType_External"));
        }
        else {
            // set the combo and call the selection change trigger
            if (((String)panel.entryTypeCombo.getSelectedItem()).compareTo(Messages.getText("PD_EntryType_Manual"))!= 0)
                panel.entryTypeCombo.setSelectedItem(Messages.getText("PD_EntryType_Manual"));
            panel.entryTypeCombo.setOriginalValue(Messages.getText("PD_EntryType_Manual"));
        }
    }
}
