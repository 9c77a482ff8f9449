package hms.gui.forecast;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Follows the selection in the element override table of a ParamEditorPanel: once the selection
 * settles, the selected rows' value cells are made editable or not by their override checkbox.
 */
class SubbasinSelectionListener implements ListSelectionListener
{
    final ParamEditorPanel panel;

    SubbasinSelectionListener(ParamEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            panel.onSubbasinSelected();
        }
    }
}
