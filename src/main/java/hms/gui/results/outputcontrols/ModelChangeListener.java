/*
 * Keeps the select-all checkbox consistent with column 0 after any table change. It clicks the box
 * when every editable visible row is included but the box is clear, or when every one is excluded
 * but the box is set.
 */
package hms.gui.results.outputcontrols;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class ModelChangeListener implements TableModelListener {
    final SelectAllHeaderRenderer renderer;

    ModelChangeListener(SelectAllHeaderRenderer renderer) {
        this.renderer=renderer;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (shouldToggleHeader()) {
            // doClick also triggers CheckBoxItemListener, which rewrites the already uniform rows;
            // the events that follow find the states in agreement and stop.
            renderer.checkBox.doClick();
            renderer.header.repaint();
        }
    }

    private boolean shouldToggleHeader() {
        boolean allSelected = true;
        boolean allDeselected = true;
        boolean editable = false;

        for (int row = 0; row < renderer.model.getRowCount(); row++) {
            if (renderer.model.isCellEditable(row, 0)) {
                boolean included = (boolean) renderer.model.getValueAt(row, 0);
                allSelected = allSelected && included;
                allDeselected = allDeselected && (!included);
                editable = true;
            }
        }

        // With no editable rows, including an empty table, the header is left as it is.
        if (!editable) {
            return false;
        }

        return ((allSelected && (!renderer.checkBox.isSelected())) || (allDeselected && renderer.checkBox.isSelected()));
    }
}
