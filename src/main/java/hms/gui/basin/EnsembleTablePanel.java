package hms.gui.basin;

import hms.Messages;
import hms.model.Project;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.RunProject;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the member names of an ensemble analysis.
 * 
 * The first column stores the member name; the basin and met columns follow it.
 */
public class EnsembleTablePanel extends ResultsTable {
    private static final Logger LOG = Logger.getLogger(EnsembleTablePanel.class.getName());

    /**
     * The ensamble object.
     */
    private transient final EnsembleAnalysis element;
     
    private int editedRow;
    
    /**
     * The model is built from the analysis members and always holds one trailing blank row for new
     * entries.
     */
    EnsembleTablePanel(EnsembleAnalysis element) {
        this.element = element;
        
        // Let's make a place to actually edit data.
        EnsembleTableModel tm = new EnsembleTableModel(this.element);
        setModel(tm);

        setRowInsertEnabled(true);
        setSortingEnabled(false);
        setRowDeleteEnabled(true);
        setFrozenColumnCount(0);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        TableCellRenderer r = new MultiLineListRenderer();
        getTableHeader().setDefaultRenderer(r);
        
        // The names of the columns that get the plain text renderer:
        List<String> cols = new ArrayList<>(Arrays.asList(tm.getColumnNames()));

        DefaultTableCellRenderer txtComp = new DefaultTableCellRenderer();
        cols.forEach((col) -> {
            try {
                getColumn(col).setCellRenderer(txtComp);
            }
            catch (IllegalArgumentException ex) {
                // A column name that the table cannot find is logged and skipped, so the remaining
                // columns still get the renderer.
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        });
    }

    /**
     * Create a JComboBox of all runs/paths that aren't already selected.
     */
    private JComboBox<String> buildNameCombo() {
        // The list source depends on the run type; an unmatched type leaves only the "none" entry
        // in the combo.
        Project prj = DataStore.getProject();
        
        String runType = element.getRunType();
        List<String> runnamelist = new ArrayList<>();
        
        if (runType.equals(Messages.getString("EnsembleAnalysis_RunType"))) {
            for (RunProject run : prj.getRunManager().getRuns()) {
                runnamelist.add(run.getName());
            }
        }
        else if (runType.equals(Messages.getString("EnsembleAnalysis_ForecastType"))) {
            for (Forecast fore : prj.getForecastManager().getForecasts()) {
                runnamelist.add(fore.getName());
            }
        }
        else if (runType.equals(Messages.getString("EnsembleAnalysis_UncertaintyType"))) {
            for (MonteCarloAnalysis mc : prj.getMonteCarloManager().getAnalyses()) {
                runnamelist.add(mc.getName());
            }
        }
        
        // Go through list and remove any item already selected.
        for (int r1 = 0, m = getTraceModel().getRowCount(); r1 < m; r1++) {
            String selected = String.valueOf(getTraceModel().getValueAt(r1, 0));
            runnamelist.remove(selected);
        }

        // Insert this before we create combo model.
        runnamelist.add(0, Messages.getString("EnsembleMembers_None"));
        
        final JComboBox<String> combo = new JComboBox<>();
        combo.setModel(new DefaultComboBoxModel<>(runnamelist.toArray(String[]::new)));
        
        // Selecting "none" removes the edited row:
        combo.addActionListener((ActionEvent ae) -> {
            String selected = String.valueOf(combo.getSelectedItem());
            
            if (selected.equals(Messages.getString("EnsembleMembers_None")))
            {
                getTraceModel().deleteRow(editedRow);
            }
        });

        return combo;
    }

    /**
     * Return a combobox of names for the first column, or a text editor for the others.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // The editor is rebuilt on each edit so the combo reflects the names chosen so far.
        int m = convertColumnIndexToModel(column);
        if (m == 0)
            getColumn(getColumnName(column)).setCellEditor(new ComponentCellEditor(buildNameCombo()));
        else
            getColumn(getColumnName(column)).setCellEditor(new DefaultCellEditor(new JTextField()));
        
        editedRow = row;
        return super.getCellEditor(row, column);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // With no selection, rows is empty and row is -1.
        int[] rows = getSelectedRows();
        int row = rows.length > 0 ? rows[0] : -1;
        
        String cmd = ae.getActionCommand();

        if (cmd.equals("insert_row")) {
            // Each insert shifts later rows down, so later indices in rows point one row further
            // up than before.
            for (int r : rows)
                getTraceModel().insertRow(r);
        } else if (cmd.equals("delete_row")) {
            // Deleting at the first selected index once per selected row removes a run of adjacent
            // rows; e.g. rows 2,3,4 delete index 2 three times.
            for (@SuppressWarnings("unused") int r : rows)
                getTraceModel().deleteRow(row);
        } else {
            super.actionPerformed(ae);
        }
    }

    /**
     * Clear all rows of the model.
     */
    @Override
    public void resetRows() {
        getTraceModel().reset();
    }
    
    protected EnsembleTableModel getTraceModel() {
        return (EnsembleTableModel) this.getModel();
    }
}
