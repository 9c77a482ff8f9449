/*
 * Runnable that, unless the form is disposed, selects the method combo entry for a Parameter and
 * records it as the original value. It uses index 0 when the type's category is
 * MethodCategory.UNDEFINED or the type is DefaultMethod.UNDEFINED, and otherwise the type's
 * display name.
 */
package hms.gui.basin;

import hms.model.DefaultMethod;
import hms.model.MethodCategory;
import hms.model.Parameter;

class UnitSelectionUpdater
    implements Runnable
{
    final Parameter entry;
    final ParameterForm panel;
    //
    UnitSelectionUpdater(ParameterForm panel, Parameter entry) {
        this.panel = panel;
        this.entry = entry;
    }
    @Override
    public void run() {
        if (panel.disposed)
            return;
        if (entry.getType().getCategory().equals(MethodCategory.UNDEFINED) || entry.getType().equals(DefaultMethod.UNDEFINED))
            panel.methodCombo.setSelectedIndex(0);
        else
            panel.methodCombo.setSelectedItem(entry.getType().getDisplayName());
        panel.methodCombo.setOriginalValue((String)panel.methodCombo.getSelectedItem());
    }
}
