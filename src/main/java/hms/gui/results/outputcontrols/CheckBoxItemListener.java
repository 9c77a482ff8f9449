/*
 * Applies the select-all checkbox's new state to column 0 of every visible row.
 */
package hms.gui.results.outputcontrols;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxItemListener implements ItemListener {
    final SelectAllHeaderRenderer renderer;

    CheckBoxItemListener(SelectAllHeaderRenderer renderer) {
        this.renderer=renderer;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The checkbox is only drawn through the header renderer, so the header must repaint to
        // show it.
        renderer.header.repaint();

        boolean newState = (e.getStateChange() == ItemEvent.SELECTED);

        // setValueAt ignores read-only and always-computed rows; each update event also reaches
        // ModelChangeListener.
        for (int i = 0; i < renderer.model.getRowCount(); i++) {
            renderer.model.setValueAt(newState, i, 0);
            renderer.model.fireTableCellUpdated(i, 0);
        }
    }
}
