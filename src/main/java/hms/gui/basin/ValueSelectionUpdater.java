/*
 * Runnable that selects the category combo entry for a Parameter and records it as the combo's
 * original value. It uses index 0 when the type equals MethodCategory.UNDEFINED, and otherwise the
 * display name of the type's category.
 */
package hms.gui.basin;

import hms.model.MethodCategory;
import hms.model.Parameter;

class ValueSelectionUpdater
    implements Runnable
{
    final Parameter entry;
    final ParameterForm panel;
    //
    ValueSelectionUpdater(ParameterForm panel, Parameter entry) {
        this.panel = panel;
        this.entry = entry;
    }
    //
    @Override
    public void run() {
        //
        if (entry.getType().equals(MethodCategory.UNDEFINED))
            panel.categoryCombo.setSelectedIndex(0);
        else
            panel.categoryCombo.setSelectedItem(entry.getType().getCategory().getDisplayName());
        panel.categoryCombo.setOriginalValue((String)panel.categoryCombo.getSelectedItem());
        //
    }
}
