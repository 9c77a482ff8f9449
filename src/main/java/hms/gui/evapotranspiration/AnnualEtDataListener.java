/*
 * Keeps the annual ET table in step with the project's percent patterns. The listener is built on
 * a paired-data container and reacts only to PERCENT_PATTERN items. On a remove or rename, it
 * first rewrites the matching pattern cells. On any of the three events, it rebuilds the column 2
 * combo-box editor from the current pattern choices and then fires a table-data-changed event. The
 * cell and editor work is queued with SwingUtilities.invokeLater, so it can run after the
 * fireTableDataChanged call that follows it. A NullPointerException raised while handling an event
 * is logged at SEVERE and not rethrown.
 */
package hms.gui.evapotranspiration;

import hms.Messages;
import hms.gui.basin.AnnualEtPanel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

class AnnualEtDataListener extends PairedDataListener {

    /**
     * The table whose model cells and column 2 editor this listener rewrites.
     */
    final AnnualEtTableView view;

    public AnnualEtDataListener(AnnualEtTableView view, PairedDataContainer2 dataContainer) {
        super(dataContainer);
        this.view = view;
    }

    /*
     * When a new pattern is added, copy the new list to
     * the cell editor's combo box model and update the cell editor with the new
     * list.
     */
    @Override
    public void onPairedDataAdded(PairedData pd) {
        try {
            // Items of any other paired-data type are ignored, so the table is neither rebuilt nor
            // refreshed for them.
            if (pd.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                updatePatternEditor();
                ((AbstractTableModel) view.getModel()).fireTableDataChanged();
            }
        } catch (NullPointerException npe) {
            AnnualEtTableView.logger.log(Level.SEVERE, "Add Error: Null Pointer", npe);
        }
    }

    /*
     * When pattern is removed any affected fields in the table are cleared
     * from the table model.
     */
    @Override
    public void onPairedDataRemoved(PairedData pd) {
        try {
            if (pd.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                // Cells are matched against the removed pattern's name, so this step must be
                // queued before the editor is rebuilt without that name.
                clearPatternReferences(pd.getPatternName());
                updatePatternEditor();
                ((AbstractTableModel) view.getModel()).fireTableDataChanged();
            }
        } catch (NullPointerException npe) {
            AnnualEtTableView.logger.log(Level.SEVERE, "Deletion Error: Null Pointer", npe);
        }
    }

    /*
     * When pattern is renamed try to copy all relevant names to new values
     * in the table model and the cell editor.
     */
    @Override
    public void onPairedDataRenamed(String oldname, PairedData pd) {
        try {
            if (pd.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                renamePatternReferences(oldname, pd.getPatternName());
                updatePatternEditor();
                ((AbstractTableModel) view.getModel()).fireTableDataChanged();
            }
        } catch (NullPointerException npe) {
            AnnualEtTableView.logger.log(Level.SEVERE, "Rename Error: Null Pointer", npe);
        }
    }

    private void updatePatternEditor() {
        // The choices are copied on the calling thread, so the queued task builds its editor from
        // the list as it was when the event arrived.
        ArrayList<String> items = new ArrayList<>(AnnualEtPanel.patternChoices());
        SwingUtilities.invokeLater(() -> {
            // Rebuild the pattern column editor from the current pattern list
            view.setEditing(true);
            // Index 2 is taken from the column model, so it counts columns in their current view
            // order.
            TableColumn tc = view.getColumnModel().getColumn(2);
            ComboBoxEditor editor = new ComboBoxEditor<>();
            editor.setModel(new DefaultComboBoxModel<>(items.toArray(new String[0])));
            // Each call installs a fresh editor rather than editing the old combo-box model in
            // place.
            tc.setCellEditor(new ComponentCellEditor(editor));
        });
    }

    private void clearPatternReferences(String name) {
        SwingUtilities.invokeLater(() -> {
            view.setEditing(true);
            AnnualRateTableModel model = (AnnualRateTableModel) view.getModel();
            int rowCount = model.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                String patternCell = (String) model.getValueAt(i, 2);
                // Names are matched with DataUtil.nameComparator, so a cell matches when that
                // comparator returns 0, which may differ from String.equals.
                if (DataUtil.nameComparator().compare(patternCell, name) == 0) {
                    // Cleared cells get the same "no name" label that AnnualRateRow shows for an
                    // empty pattern.
                    model.setValueAt(Messages.get("AnnualEt_PatternNoName"), i, 2);
                }
            }
        });
    }

    private void renamePatternReferences(String oldName, String newName) {
        SwingUtilities.invokeLater(() -> {
            view.setEditing(true);
            AnnualRateTableModel model = (AnnualRateTableModel) view.getModel();
            int rowCount = model.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                String patternCell = (String) model.getValueAt(i, 2);
                // Only cells equal to the old name under the comparator are rewritten; other cells
                // keep their pattern.
                if (DataUtil.nameComparator().compare(patternCell, oldName) == 0) {
                    model.setValueAt(newName, i, 2);
                }
            }
        });
    }
}
