/*
 * Runnable that selects the parameter combo entry for a Parameter and records that selection as
 * the combo's original value. It picks index 0 when the entry's type equals
 * MethodCategory.UNDEFINED, and otherwise the item matching entry.describe(false).
 */
package hms.gui.basin;

import hms.model.MethodCategory;
import hms.model.Parameter;

class DescriptionSelectionUpdater
    implements Runnable
{
    final Parameter entry;
    final ParameterForm panel;
    //
    DescriptionSelectionUpdater(ParameterForm panel, Parameter entry) {
        this.panel = panel;
        this.entry = entry;
    }
    @Override
    public void run() {
        if (entry.getType().equals(MethodCategory.UNDEFINED)) {
            panel.parameterCombo.setSelectedIndex(0);
            panel.parameterCombo.setOriginalValue((String)panel.parameterCombo.getSelectedItem());
        }
        else {
            panel.parameterCombo.setSelectedItem(entry.describe(false));
            panel.parameterCombo.setOriginalValue((String)panel.parameterCombo.getSelectedItem());
        }
        //
    }
}
